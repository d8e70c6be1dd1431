/*
 * Shows trending articles for one time frame, fetched from the server as a binary reply. The frame
 * comes from the TimeFrame extra and indexes wikiApplication.trendingAdapters, so each frame's
 * adapter and loaded items outlive this activity. onResume reuses or creates that adapter and
 * starts an HTTP fetch only while its list is empty. onRequestDone parses the reply into
 * ScoredItem rows and refreshes the header. Tapping a row opens the article in wiki_ArticleTabs.
 */
package fan.app.hungry.shark.free.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import fan.app.hungry.shark.free.android.adapter.ArticleListAdapter;
import fan.app.hungry.shark.free.android.network.HttpRequestThread;
import fan.app.hungry.shark.free.android.network.ProgressCallback;
import fan.app.hungry.shark.free.android.locale.LocaleInfo;
import fan.app.hungry.shark.free.android.model.ScoredItem;
import fan.app.hungry.shark.free.android.wikiApplication;
import fan.app.hungry.shark.free.android.R;

import java.io.DataInputStream;
import java.io.IOException;

public class wiki_Trending
extends _wiki_BonfireListActivity
implements View.OnClickListener, ProgressCallback {
	ArticleListAdapter adapter;
	HttpRequestThread apiRequest;
	/**
	 * onCreate overwrites this in both of its branches before onResume uses it as an array index.
	 */
	int timeFrame = -99;

	@Override final String getTitleText() {
		return getString(R.string.trending_title);
	}
	@Override public final int getLayoutResId() {
		return R.layout.list_screen;
	}
	private void updateHeader() {
		// With no items, the no-results text appears only once a successful parse has set
		// triedFetching, and the empty view is blanked only when no request threads remain.
		if(adapter==null || adapter.items.size()<=0) {
			if(triedFetching) {
				headerView.setText(R.string.no_results);
			}
			if(HttpRequestThread.getThreads().size()==0) {
				emptyView.setText("");
			}
		} else {
			// Example: with 50 items, the XX in trending_count becomes 50 in the locale's number
			// format.
			String s = getString(R.string.trending_count).replace("XX",
					LocaleInfo.numberFormat.format(adapter.items.size()));
			headerView.setText(s);
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	public final void setStatusText(String msg) {
		headerView.setText(msg);
	}
	// ---- Handle result from subactivities
	@Override protected void onActivityResult (int requestCode, int resultCode, Intent resultIntent) {
		super.onActivityResult(requestCode, resultCode, resultIntent);

		if(resultIntent == null) return;
		Bundle extras = resultIntent.getExtras();
		if(extras==null) return;
 	}
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// On first launch the intent must carry extras, as wiki_TrendingTabs supplies; a missing
		// TimeFrame key reads as 0.
		if(savedInstanceState == null) {
			Bundle bundle = getIntent().getExtras();
			timeFrame = bundle.getInt("TimeFrame");
		} else {
			timeFrame = savedInstanceState.getInt("TimeFrame");
		}
	}
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		android.view.MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.trending_menu, menu);
		return true;
	}

	// ---- Destroying the activity (when it is finishing)
	@Override protected void onDestroy() {
		if(adapter!=null) adapter.detach();		
		// Only this field is cleared; the instance stays cached in trendingAdapters and onResume
		// attaches it again.
		adapter = null;
		super.onDestroy();
	}
	// ---- Click handling for records
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		ScoredItem pr = (ScoredItem) adapter.getItem(position);
		// The saved position is restored by onResume through setSelectionFromTop when this list is
		// shown again.
		adapter.saveScrollPosition();
		if(pr.title!=null) {
			// On article found
			wikiApplication.openArticle(this, pr.title);
			Intent myIntent = new Intent(this, wiki_ArticleTabs.class);
			startActivity(myIntent);
		} else {
			Log.e("fanapp", "onListItemClick(): am.mRealTitle = null");
		}	
		wikiApplication.analyticsTracker.trackEvent("wiki_Trending", "wiki_Trending - Chose article", pr.title, 0);		
		wikiApplication.analyticsTracker.dispatch();
	}
	// ---- On menu item click
	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		int id = item.getItemId();
		
		if(id==R.id.menu_refresh) {
			// Refresh empties the shared item list and reruns onResume, whose empty-list branch
			// starts a new fetch.
			adapter.items.clear();
			onResume();
		} else wikiApplication.handleMenuItem(this, item);
		return super.onOptionsItemSelected(item);
	}
	// ---- On resume (when the application returns from background)
	@Override
	protected void onResume() {
		super.onResume();		
		// ---- Restore adapter
		adapter = wikiApplication.trendingAdapters[timeFrame];
		// A new adapter is stored in the shared array so other instances for the same time frame
		// reuse its items; a cached one must be attached to this activity.
		if(adapter == null) {
			adapter = new ArticleListAdapter(this, 3);			
			listView.setAdapter(adapter);
			wikiApplication.trendingAdapters[timeFrame] = adapter;
		} else {
			listView.setAdapter(adapter);
			adapter.attach(this);
		}
		listView.setOnScrollListener(adapter);
		// ---- Start to fetch articles if none present
		if(adapter.items.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			// A new request is made only when none exists or the last one reports a non-zero
			// status; one still at status 0 is left running instead of duplicated.
			if(apiRequest==null || apiRequest.getStatus()!=0)
				apiRequest = HttpRequestThread.fetch(this, this,
						wikiApplication.baseUrlWithQuery, 
						"Command=Wiki2_GetTrendingArticleList&rt=0&rs=0&num=50&tf=" + timeFrame,
						true, false, 45000, 
						timeFrame);
			wikiApplication.analyticsTracker.dispatch();
		} else {
			updateHeader();
			// Cached items skip the network and restore the scroll position saved when an article
			// was opened.
			listView.setSelectionFromTop(adapter.savedFirstPosition, adapter.firstItemTop);
		}
	}
	// ---- Handle screen rotation
	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt("TimeFrame", timeFrame);
	}
	// ---- Window focus lost/regained
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if(adapter!=null) adapter.enabled = hasFocus;
	}
	@Override
	public final void onRequestDone(HttpRequestThread apiRequest) {
		emptyView.setVisibility(View.INVISIBLE);
		DataInputStream stream = apiRequest.getResultStream();
		int status = apiRequest.getStatus();		
		if (stream == null) {
			// no result stream: treated as a failed request
			status = 2;
		}
		// Only status 4 is parsed; any other status, including the 2 set for a missing stream,
		// only hides the empty view.
		switch (status) {
		case 4:
			if(adapter!=null) {
			try {
				// Reply layout: a status byte; for 0, an int count, that many ScoredItem records,
				// then a long server refresh time.
				byte apiStatus = stream.readByte();
				switch(apiStatus) {
				case 0:
					triedFetching = true;
					// Old items are cleared before the new ones are read, so the list holds just
					// this reply.
					adapter.items.clear();
					int pCount = stream.readInt();
					for(int i=0; i<pCount; i++) {
						ScoredItem pr = new ScoredItem();
						pr.readFrom(stream);
						adapter.items.add(pr);
					}
					adapter.lastRefreshTime = stream.readLong();
					// lastRequestTime is the local clock, while lastRefreshTime above comes from
					// the reply.
					adapter.lastRequestTime = System.currentTimeMillis();
					updateHeader();
					break;
				case 9:
					((wikiApplication) getApplication()).handleServerMessage(stream);					
					break;					
				default:
					Toast toast = Toast.makeText(this, "Failed with status="+apiStatus, Toast.LENGTH_LONG);
					toast.show();
				}
			} catch (IOException e) {
				// A reply cut short after the clear keeps the items read so far and shows the
				// exception text.
				Toast toast = Toast.makeText(this, e.toString(), Toast.LENGTH_LONG);
				toast.show();
			}
			}
			break;
		}
	}
	@Override
	public final void onProgress(HttpRequestThread apiRequest, int progress) {
		// Each tab's activity runs its own request, so progress from a request tagged with another
		// time frame is ignored.
		if(apiRequest.getRequestId()==timeFrame)
			setProgress(progress*100); // [0...10 000]
	}
}
