/*
 * Handler base that keeps the request, its listener and the activity behind weak references, so
 * queued messages do not keep them alive. activityRef stays null when no activity is given.
 */
package fan.app.hungry.shark.free.android.network;

import android.app.Activity;
import android.os.Handler;

import java.lang.ref.WeakReference;

public class WeakHandler extends Handler {
	public WeakReference<ProgressCallback> listenerRef;
	public WeakReference<HttpRequestThread> requests;
	public WeakReference<Activity> activityRef;

	public WeakHandler(HttpRequestThread request, ProgressCallback resultListener,
			Activity activity) {
		requests = new WeakReference<>(request);
		listenerRef = new WeakReference<>(resultListener);
		if (activity != null) {
			activityRef = new WeakReference<>(activity);
		}
	}
}
