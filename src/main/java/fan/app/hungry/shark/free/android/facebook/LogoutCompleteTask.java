/*
 * Runnable that runs after a logout. It reads the activity through the listener's helper, shows a
 * logged-out toast, wipes the private "facebook-session" preferences and records an analytics
 * event with the helper's user id.
 */
package fan.app.hungry.shark.free.android.facebook;

import android.app.Activity;
import android.content.SharedPreferences;
import android.widget.Toast;

import fan.app.hungry.shark.free.android.wikiApplication;
import fan.app.hungry.shark.free.android.R;

final class LogoutCompleteTask implements Runnable {

	final LogoutListener listener;
	
	LogoutCompleteTask(LogoutListener listener) {
		this.listener = listener;
	}

	@Override
	public final void run() {
		final Activity activity = listener.helper.activityRef.get();
		Toast.makeText(activity, activity.getString(R.string.loggedOut), Toast.LENGTH_SHORT).show();
		SharedPreferences.Editor editor = activity.getSharedPreferences("facebook-session", Activity.MODE_PRIVATE).edit();
		// Calling clear() and then commit() removes every saved session key synchronously, before
		// the analytics event is sent.
		editor.clear();
		editor.commit();
		wikiApplication.analyticsTracker.trackEvent("FB_Main", "LogoutRequestListener.onComplete", listener.helper.userId, 0);
	}
}
