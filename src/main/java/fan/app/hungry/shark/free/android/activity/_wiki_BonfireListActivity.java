package fan.app.hungry.shark.free.android.activity;

import android.app.ListActivity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ListView;
import android.widget.TextView;

import fan.app.hungry.shark.free.android.R;
import fan.app.hungry.shark.free.android.ads.AdManager;
import fan.app.hungry.shark.free.android.facebook.FacebookHelper;
import fan.app.hungry.shark.free.android.wikiApplication;

/**
 * Base of the list screens: the shared list layout (or the screen's own), its header, list and
 * empty views, the "hardCodedData" extra, the title from getTitleText and the ad manager.
 */
public abstract class _wiki_BonfireListActivity extends ListActivity implements View.OnClickListener {
	ListView listView;
	/** The text above the list. */
	TextView headerView;
	TextView emptyView;
	/** Set once a reply has filled the list. */
	boolean triedFetching = false;
	/** The "hardCodedData" extra: the query of a large site's tab. */
	String dataSource;
	/** Set when the screen sent the user to the browser. */
	boolean launchedBrowser = false;
	AdManager adManager;

	String getTitleText() {
		return null;
	}

	View[] getTrackedViews() {
		return null;
	}

	public int getLayoutResId() {
		return 0;
	}

	boolean shouldRunServices() {
		return true;
	}

	boolean needsSync() {
		return false;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
		setContentView(getLayoutResId() == 0 ? R.layout.list_screen : getLayoutResId());
		Bundle extras = getIntent().getExtras();
		if (savedInstanceState != null && savedInstanceState.getString("hardCodedData") != null) {
			dataSource = savedInstanceState.getString("hardCodedData");
		} else if (extras != null) {
			dataSource = extras.getString("hardCodedData");
		}
		if (needsSync()) {
			wikiApplication.reload(this, false);
		}
		if (wikiApplication.facebookClient == null) {
			wikiApplication.facebookClient = new FacebookHelper(this);
		}
		adManager = new AdManager(this);
	}

	/** Finds the views again whenever the screen sets a layout of its own. */
	@Override
	public void onContentChanged() {
		super.onContentChanged();
		listView = getListView();
		headerView = (TextView) findViewById(R.id.header_text);
		View empty = findViewById(android.R.id.empty);
		emptyView = empty instanceof TextView ? (TextView) empty : null;
	}

	@Override
	protected void onStart() {
		super.onStart();
		View[] views = getTrackedViews();
		if (views != null) {
			for (View v : views) {
				if (v != null) {
					v.setOnClickListener(this);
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

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putString("hardCodedData", dataSource);
	}

	public void onClick(View v) {
	}
}
