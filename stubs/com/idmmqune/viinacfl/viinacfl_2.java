/*
 * Stand-in for the outside Facebook library's request runner: a plain replacement so the app's
 * code runs. It answers the "me" request with the signed-in account (id, name, username, picture)
 * and logs out by clearing the session; replies come on the main looper.
 */
package com.idmmqune.viinacfl;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class viinacfl_2 {
	private final gjzqxemp session;

	public viinacfl_2(gjzqxemp session) {
		this.session = session;
	}

	/** A graph request; only "me" is served. */
	public void viinacfl(final String graphPath, Bundle params, final mxddaydm listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				if (!session.viinacfl() || !"me".equals(graphPath)) {
					listener.viinacfl(new lwbjdxty("request refused: " + graphPath), null);
					return;
				}
				try {
					JSONObject me = new JSONObject();
					me.put("id", gjzqxemp.USER_ID);
					me.put("name", gjzqxemp.USER_NAME);
					me.put("username", gjzqxemp.USER_LOGIN);
					me.put("picture", gjzqxemp.USER_PICTURE);
					listener.onComplete(me.toString());
				} catch (JSONException e) {
					listener.viinacfl(new lwbjdxty(e.toString()), null);
				}
			}
		});
	}

	/** Logs out: the session is cleared and becomes invalid. */
	public void viinacfl(Context context, final mxddaydm listener) {
		session.token = null;
		session.expires = 0L;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				listener.onComplete("true");
			}
		});
	}
}
