/*
 * Reports the outcome of a status-post dialog to the user. Each callback takes the activity from
 * the helper's reference, shows a toast, and sends an analytics event tagged with the helper's
 * user id. Dialog errors keep the inherited handling, which only prints the stack trace.
 */
package fan.app.hungry.shark.free.android.facebook;

import android.app.Activity;
import android.os.Bundle;
import android.widget.Toast;

import com.facebook.android.FacebookError;

import fan.app.hungry.shark.free.android.wikiApplication;
import fan.app.hungry.shark.free.android.R;

final class StatusUpdateListener extends BaseRequestListener {
	final FacebookHelper helper;
	
	StatusUpdateListener(FacebookHelper helper) {
		this.helper = helper;
	}

	@Override
	public final void onComplete(Bundle values) {
		final Activity activity = helper.activityRef.get();
		String postId = values.getString("post_id");
		// A completed dialog whose bundle has no "post_id" still counts as a failure, so it shows
		// the failure toast.
		if (postId != null) {
			Toast.makeText(activity, activity.getString(R.string.statusPosted), Toast.LENGTH_SHORT).show();
		} else {
			Toast.makeText(activity, activity.getString(R.string.statusFailed), Toast.LENGTH_SHORT).show();
		}
		wikiApplication.analyticsTracker.trackEvent("FB_Main", "UpdateStatusListener.onComplete", helper.userId, 0);
	}

	@Override
	public final void onFacebookError(FacebookError e) {
		// Unlike the other toasts, this one is long and shows the raw exception message instead of
		// a string resource.
		Toast.makeText(helper.activityRef.get(), ("Facebook Error: " + e.getMessage()), Toast.LENGTH_LONG).show();
		wikiApplication.analyticsTracker.trackEvent("FB_Main", "UpdateStatusListener.onFacebookError", helper.userId, 0);
	}

	@Override
	public final void onCancel() {
		final Activity activity = helper.activityRef.get();
		Toast.makeText(activity, activity.getString(R.string.statusCancelled), Toast.LENGTH_SHORT).show();
		wikiApplication.analyticsTracker.trackEvent("FB_Main", "UpdateStatusListener.onCancel", helper.userId, 0);
	}

}
