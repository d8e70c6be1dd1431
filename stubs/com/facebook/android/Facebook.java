/*
 * Stand-in for the outside Facebook library's session (a sign-in service): a plain replacement so
 * the app's code runs. The session is invalid until the login dialog completes; login signs in one
 * fixed account and keeps a token that expires in an hour. The dialogs complete on the main looper,
 * as the real ones return after the user acts: login with the token, the feed dialog with a post id.
 */
package com.facebook.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

public class Facebook {
	/** The account that the login dialog signs in. */
	static final String USER_ID = "100001";
	static final String USER_NAME = "Sam Shark";
	static final String USER_LOGIN = "sam.shark";
	static final String USER_PICTURE = "http://graph.facebook.example/100001/picture";

	String token;
	long expires;
	private int posts = 0;

	public Facebook(String appId) {
	}

	/** Restores or clears the access token. */
	public void setAccessToken(String token) {
		this.token = token;
	}

	/** Restores or clears the expiry time (ms since 1970; 0 never expires). */
	public void setAccessExpires(long expires) {
		this.expires = expires;
	}

	/** Whether the session is valid: a token that has not expired. */
	public boolean isSessionValid() {
		return token != null && (expires == 0 || System.currentTimeMillis() < expires);
	}

	public String getAccessToken() {
		return token;
	}

	public long getAccessExpires() {
		return expires;
	}

	/** Result of the login activity; the stand-in's login needs none. */
	public void authorizeCallback(int requestCode, int resultCode, Intent data) {
	}

	/** The login dialog: signs the fixed account in and completes with the token and expiry. */
	public void authorize(Activity activity, String[] permissions, final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				token = "token-" + USER_ID + "-" + System.currentTimeMillis();
				expires = System.currentTimeMillis() + 3600000L;
				Bundle values = new Bundle();
				values.putString("access_token", token);
				values.putString("expires_in", "3600");
				listener.onComplete(values);
			}
		});
	}

	/** A dialog such as "feed": completes with a post id, or an error without a session. */
	public void dialog(Context context, final String action, Bundle params, final DialogListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!isSessionValid()) {
					listener.onFacebookError(new FacebookError("no session for dialog " + action));
					return;
				}
				Bundle values = new Bundle();
				values.putString("post_id", USER_ID + "_" + (++posts));
				listener.onComplete(values);
			}
		});
	}

	/** The dialog listener: completed (with the reply values), service error, dialog error, cancelled. */
	public interface DialogListener {
		void onComplete(Bundle values);
		void onFacebookError(FacebookError e);
		void onError(DialogError e);
		void onCancel();
	}
}
