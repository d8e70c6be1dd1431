/*
 * Dialog "No" handler that records the refusal in analytics with the alert's tracking label and
 * notification id, cancels the dialog, then finishes the alert activity.
 */
package fan.app.hungry.shark.free.android.activity;

import android.content.DialogInterface;

import fan.app.hungry.shark.free.android.wikiApplication;

final class PopupAlertNoListener implements DialogInterface.OnClickListener {
	final wiki_PopupAlert alert;
	
	PopupAlertNoListener(wiki_PopupAlert alert) {
		this.alert = alert;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		// Tracking comes before finish so the event is recorded while the alert is still alive.
		wikiApplication.analyticsTracker.trackEvent("App", "NotificationTrayAlertService PopupAlert No", alert.trackingLabel, alert.notificationId);
		dialog.cancel();
	     
		alert.finish();
	}
}
