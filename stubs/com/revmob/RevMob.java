package com.revmob;

import android.app.Activity;

/**
 * Stand-in for the RevMob ad library: a plain replacement so the app's code runs.
 * It keeps the app id it was started with and the placement of the last popup.
 */
public class RevMob {
	public final String appId;
	public String shownPlacement;

	private RevMob(String appId) {
		this.appId = appId;
	}

	public static RevMob start(Activity activity, String appId) {
		return new RevMob(appId);
	}

	public void showPopup(Activity activity, String placementId) {
		shownPlacement = placementId;
	}
}
