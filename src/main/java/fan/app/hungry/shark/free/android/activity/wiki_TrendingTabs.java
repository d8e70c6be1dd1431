/*
 * Hosts three tabs, each a wiki_Trending activity started with TimeFrame 0, 1 or 2, the values
 * that index wikiApplication.trendingAdapters. Window progress features are requested before any
 * tab content is added. A title change in any child becomes this window's title. The remaining
 * lifecycle overrides only call through to TabActivity.
 */
package fan.app.hungry.shark.free.android.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import fan.app.hungry.shark.free.android.util.DateUtil;
import fan.app.hungry.shark.free.android.wikiApplication;
import fan.app.hungry.shark.free.android.R;

public class wiki_TrendingTabs
extends TabActivity {
	TabHost tabHost;
	// ---- Subtitling
	@Override
	protected void onChildTitleChanged(Activity childActivity, CharSequence title) {
		// Whichever tab activity sets its title replaces the host title, so the title shown
		// follows the child that set it last.
		super.onChildTitleChanged(childActivity, title);
		setTitle(title);
	}
    @Override public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
		// Window features must be requested before content exists, so these calls stay above the
		// tab setup that creates it.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		
        if(savedInstanceState == null) {
			Bundle bundle = getIntent().getExtras();
        }
        
        tabHost = getTabHost();

        // Tab ids tab1 to tab3 and labels tab_time_frame_0 to tab_time_frame_2 pair with TimeFrame
        // 0 to 2 in this order.
        Intent intent = new Intent(this, wiki_Trending.class);
        intent.putExtra("TimeFrame", 0);
		DateUtil.addTab(this, tabHost, "tab1", intent, getString(R.string.tab_time_frame_0));
		        
        Intent intent1 = new Intent(this, wiki_Trending.class);
        intent1.putExtra("TimeFrame", 1);
        DateUtil.addTab(this, tabHost, "tab2", intent1, getString(R.string.tab_time_frame_1));
        
        Intent intent3 = new Intent(this, wiki_Trending.class);
        intent3.putExtra("TimeFrame", 2);
        DateUtil.addTab(this, tabHost, "tab3", intent3, getString(R.string.tab_time_frame_2));

        // The host's TabHost finds no widget when its context is not the activity itself.
        if (tabHost.getTabWidget() != null) {
        tabHost.getTabWidget()
        .setBackgroundColor(getResources().getColor(R.color.tab_background));
        }
        
		// The page view is logged on each creation, including recreation after rotation.
		wikiApplication.analyticsTracker.trackPageView("/wiki_TrendingTabs");        
    }
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
	@Override
	protected void onPause() {
		super.onPause();
	}
	@Override
	protected void onResume() {
		super.onResume();		
	}
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	@Override
	protected void onStart() {
		super.onStart();
	}
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
}
