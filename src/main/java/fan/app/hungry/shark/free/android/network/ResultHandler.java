/*
 * Turns Bundle messages into ProgressCallback calls: a "text" string goes to setStatusText, a
 * "progress" int to onProgress and a "done" flag to onRequestDone, in that order, so one message
 * can carry all three. If the weakly held callback or request has already been collected, the
 * message is only logged.
 */
package fan.app.hungry.shark.free.android.network;

import android.app.Activity;
import android.os.Message;
import android.util.Log;

final class ResultHandler extends WeakHandler {
	ResultHandler(HttpRequestThread request, ProgressCallback resultListener,
			Activity activity) {
		super(request, resultListener, activity);
	}

	@Override
	public final void handleMessage(Message msg) {		
		ProgressCallback hrl = listenerRef.get();
		HttpRequestThread hrt = requests.get();
		Activity a = null;
		if (activityRef != null) {
			a = activityRef.get();
		}
		if (hrl == null) {
			Log.e("fanapp", "hrl was somehow null!");
			if (a == null) {
				Log.e("fanapp", "a was somehow null too!");
			}
		} else {
			if (hrt == null) {
				Log.e("fanapp", "hrt was somehow null!");
				if (a == null) {
					Log.e("fanapp", "a was somehow null too!");
				}
			} else {
				String text = msg.getData().getString("text");
				if (text != null) {
					hrl.setStatusText(text);
				}
				// -98 marks a message without progress
				int p = msg.getData().getInt("progress", -98);
				if (p != -98) {
					hrl.onProgress(hrt, p);
				}
				boolean done = msg.getData().getBoolean("done", false);
				if (done) {
					hrl.onRequestDone(hrt);
					// The spinner is hidden only when no thread is left in activeThreads and the
					// activity still exists.
					if (a != null && HttpRequestThread.activeThreads.size() == 0) {
						a.setProgressBarIndeterminateVisibility(false);
					}
					// clearData runs after onRequestDone, so the listener reads the result before
					// it is dropped.
					hrt.clearData();
				}
			}
		}
	}
}
