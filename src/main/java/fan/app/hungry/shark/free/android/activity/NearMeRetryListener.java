/*
 * Dialog button that calls the near-me screen's startEntryActivity and does not cancel the dialog
 * itself.
 */
package fan.app.hungry.shark.free.android.activity;

import android.content.DialogInterface;

final class NearMeRetryListener implements DialogInterface.OnClickListener {
	final wiki_NearMe nearMe;
	
	NearMeRetryListener(wiki_NearMe rawNearMe) {
		this.nearMe = rawNearMe;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int which) {
		nearMe.startEntryActivity();
	}
}
