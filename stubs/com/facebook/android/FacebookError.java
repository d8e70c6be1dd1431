/*
 * Stand-in for the outside Facebook library's error reported by the service: a plain replacement
 * so the app's code runs.
 */
package com.facebook.android;

public class FacebookError extends RuntimeException {
	public FacebookError(String message) {
		super(message);
	}
}
