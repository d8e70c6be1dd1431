/*
 * Stand-in for the outside Facebook library's error reported by the service: a plain replacement
 * so the app's code runs.
 */
package com.idmmqune.viinacfl;

public class lwbjdxty extends RuntimeException {
	public lwbjdxty(String message) {
		super(message);
	}
}
