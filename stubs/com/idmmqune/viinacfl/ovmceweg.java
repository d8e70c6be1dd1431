/*
 * Stand-in for the outside Facebook library's dialog error: a plain replacement so the app's code
 * runs.
 */
package com.idmmqune.viinacfl;

public class ovmceweg extends Throwable {
	public ovmceweg(String message) {
		super(message);
	}
}
