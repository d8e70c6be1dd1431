/*
 * Dialog button that starts a location lookup for the near-me screen through LocationFinder,
 * passing 1 and true, and does not cancel the dialog itself.
 */
package fan.app.hungry.shark.free.android.activity;

import android.content.DialogInterface;

import fan.app.hungry.shark.free.android.location.LocationFinder;

final class NearMeLocationListener implements DialogInterface.OnClickListener {
	final wiki_NearMe nearMe;
	
	NearMeLocationListener(wiki_NearMe nearMe) {
		this.nearMe = nearMe;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		LocationFinder.findLocation(nearMe, 1, true);
	}
}
