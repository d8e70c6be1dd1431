package fan.app.hungry.shark.free.android.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import fan.app.hungry.shark.free.android.facebook.FacebookHelper;
import fan.app.hungry.shark.free.android.wikiApplication;

/**
 * Base of the app's plain screens: the title-bar progress, the title from getTitleText, the
 * shared helpers and the page view of each screen.
 */
public abstract class _wiki_BonfireActivity extends Activity {

	/** The title; null keeps the one set by the screen. */
	String getTitleText() {
		return null;
	}

	/** The views whose clicks go to the screen's onClick. */
	View[] getTrackedViews() {
		return null;
	}

	public int getLayoutResId() {
		return 0;
	}

	/** Whether the screen hands its analytics on as it pauses. */
	boolean shouldRunServices() {
		return true;
	}

	/** Whether the screen reads the settings again as it starts. */
	boolean needsSync() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
		if (needsSync()) {
			wikiApplication.reload(this, false);
		}
		if (wikiApplication.facebookClient == null) {
			wikiApplication.facebookClient = new FacebookHelper(this);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();
		View[] views = getTrackedViews();
		if (views != null && this instanceof View.OnClickListener) {
			for (View v : views) {
				if (v != null) {
					v.setOnClickListener((View.OnClickListener) this);
				}
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		String title = getTitleText();
		if (title != null) {
			setTitle(title);
		}
		wikiApplication.analyticsTracker.trackPageView("/" + getLocalClassName());
	}

	@Override
	protected void onPause() {
		super.onPause();
		if (shouldRunServices()) {
			wikiApplication.analyticsTracker.dispatch();
		}
	}
}
