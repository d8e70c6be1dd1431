/*
 * Stand-in for the outside Facebook library's dialog error: a plain replacement so the app's code
 * runs.
 */
package com.facebook.android;

public class DialogError extends Throwable {
	public DialogError(String message) {
		super(message);
	}
}
