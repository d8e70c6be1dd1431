/*
 * Dialog "Yes" handler that records the acceptance in analytics, then opens the alert's URL with a
 * VIEW intent; the dialog is not cancelled here.
 */
package fan.app.hungry.shark.free.android.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;

import fan.app.hungry.shark.free.android.wikiApplication;

final class PopupAlertYesListener implements DialogInterface.OnClickListener {
	final wiki_PopupAlert alert;
	
	PopupAlertYesListener(wiki_PopupAlert alert) {
		this.alert = alert;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		wikiApplication.analyticsTracker.trackEvent("App", "NotificationTrayAlertService PopupAlert Yes", alert.trackingLabel, alert.notificationId);
	     
		//Open web browser with article URL
	    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(alert.url));
	               
	    // Together these flags start the viewer in a new, separate task that is kept out of
	    // recents and not kept in the back stack, so it does not stack on the alert.
	    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
	    intent.addFlags(Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS);
	    intent.addFlags(Intent.FLAG_ACTIVITY_NO_HISTORY);
	    intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK);
	    // Because FLAG_ACTIVITY_NEW_TASK is set, no real result comes back for request code 0.
	    alert.startActivityForResult(intent, 0);
	}
}
