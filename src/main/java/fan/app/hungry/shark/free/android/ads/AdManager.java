package fan.app.hungry.shark.free.android.ads;

import android.app.Activity;

import com.chartboost.sdk.ChartBoost;

import fan.app.hungry.shark.free.android.wikiApplication;

/**
 * The screens' one ad manager. A list screen holds one as adManager and, on coming back from the
 * browser or the video player, shows an interstitial at adChancePercent out of 100.
 */
public final class AdManager {
	/** The configured chance, out of 100, of an interstitial on coming back to a list. */
	public static int adChancePercent = 30;

	private final Activity activity;

	public AdManager(Activity activity) {
		this.activity = activity;
	}

	/** Shows an interstitial through the ChartBoost library, set up with the app's id and signature. */
	public final void showInterstitial(boolean afterVideo) {
		wikiApplication.analyticsTracker.trackEvent("Ads", "showInterstitial", afterVideo ? "video" : "browser", adChancePercent);
		if (wikiApplication.chartBoostInstance == null) {
			wikiApplication.chartBoostInstance = ChartBoost.getSharedChartBoost(activity);
			wikiApplication.chartBoostInstance.setAppId(wikiApplication.chartBoostAppId);
			wikiApplication.chartBoostInstance.setAppSignature(wikiApplication.chartBoostAppSignature);
			wikiApplication.chartBoostInstance.install();
		}
		wikiApplication.chartBoostInstance.showInterstitial(activity.getLocalClassName());
	}
}
