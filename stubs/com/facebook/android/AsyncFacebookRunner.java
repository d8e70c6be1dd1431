/*
 * Stand-in for the outside Facebook library's request runner: a plain replacement so the app's
 * code runs. It answers the "me" request with the signed-in account (id, name, username, picture)
 * and logs out by clearing the session; replies come on the main looper.
 */
package com.facebook.android;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public class AsyncFacebookRunner {
	private final Facebook session;

	public AsyncFacebookRunner(Facebook session) {
		this.session = session;
	}

	/** A graph request; only "me" is served. */
	public void request(final String graphPath, Bundle params, final RequestListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!session.isSessionValid() || !"me".equals(graphPath)) {
					listener.onFacebookError(new FacebookError("request refused: " + graphPath), null);
					return;
				}
				try {
					JSONObject me = new JSONObject();
					me.put("id", Facebook.USER_ID);
					me.put("name", Facebook.USER_NAME);
					me.put("username", Facebook.USER_LOGIN);
					me.put("picture", Facebook.USER_PICTURE);
					listener.onComplete(me.toString());
				} catch (JSONException e) {
					listener.onFacebookError(new FacebookError(e.toString()), null);
				}
			}
		});
	}

	/** Logs out: the session is cleared and becomes invalid. */
	public void logout(Context context, final RequestListener listener) {
		session.token = null;
		session.expires = 0L;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete("true");
			}
		});
	}

	/**
	 * The request listener: onComplete receives the reply text; the others report a failure with
	 * the request's state object.
	 */
	public interface RequestListener {
		void onComplete(String response);
		void onFacebookError(FacebookError e, Object state);
		void onFileNotFoundException(FileNotFoundException e, Object state);
		void onIOException(IOException e, Object state);
		void onMalformedURLException(MalformedURLException e, Object state);
	}
}
