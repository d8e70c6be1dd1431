package com.chartboost.sdk;

import android.content.Context;

/**
 * Stand-in for the ChartBoost ad library: a plain replacement so the app's code runs.
 * It keeps the app id and signature it is given, whether it was installed, and the last
 * interstitial location.
 */
public class ChartBoost {
	private static ChartBoost shared;
	public String appId;
	public String appSignature;
	public boolean installed;
	public String shownLocation;

	public static synchronized ChartBoost getSharedChartBoost(Context context) {
		if (shared == null) {
			shared = new ChartBoost();
		}
		return shared;
	}

	public void setAppId(String appId) {
		this.appId = appId;
	}

	public void setAppSignature(String appSignature) {
		this.appSignature = appSignature;
	}

	public void install() {
		installed = true;
	}

	public void showInterstitial(String location) {
		shownLocation = location;
	}
}
