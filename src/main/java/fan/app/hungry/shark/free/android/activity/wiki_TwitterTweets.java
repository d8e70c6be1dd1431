/*
 * Shows the tweets found for the current query as a list and keeps each query's results in memory
 * between visits. onResume picks the query, then reuses the adapter cached for it in
 * wikiApplication.tweetAdapters or creates and caches a new one. If the adapter is empty it starts
 * an HTTP fetch, and onRequestDone parses the binary reply into ResultItems and refreshes the
 * header. Tapping a row either starts the upgrade flow or opens the row's source URL in the
 * browser. When focus comes back from the browser, an interstitial may be shown.
 */
package fan.app.hungry.shark.free.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import fan.app.hungry.shark.free.android.R;
import fan.app.hungry.shark.free.android.wikiApplication;
import fan.app.hungry.shark.free.android.adapter.TwitterListAdapter;
import fan.app.hungry.shark.free.android.ads.AdManager;
import fan.app.hungry.shark.free.android.billing.BillingManager;
import fan.app.hungry.shark.free.android.locale.LocaleInfo;
import fan.app.hungry.shark.free.android.model.ResultItem;
import fan.app.hungry.shark.free.android.network.ProgressCallback;
import fan.app.hungry.shark.free.android.network.HttpRequestThread;
import fan.app.hungry.shark.free.android.util.DateUtil;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URLEncoder;

/**
 * A screen listing tweets found for the current query.
 */
public class wiki_TwitterTweets extends _wiki_BonfireListActivity implements View.OnClickListener, ProgressCallback {
	Handler handler;
	/**
	 * Stored in wikiApplication.tweetAdapters, so it can outlive this activity; onResume
	 * reattaches it with attach(this).
	 */
	TwitterListAdapter adapter;
	/**
	 * Latest fetch; onResume starts a new one only when none exists or this one's status is not 0.
	 */
	HttpRequestThread request;
	
	/** The query whose results are shown. */
	public String searchQuery = null;
	
	@Override final String getTitleText() {
		// Large sites show the fixed site title; others show the query itself.
		return wikiApplication.isLargeSite?getString(R.string.site_title):wikiApplication.getGlobalQuery();
	}
	
	/** Sets the header text from the current list contents. */
	private void updateHeader() {
		String text;
		
		if (adapter!=null && adapter.items.size()>0) {
			// For example, 42 items replace the "XX" placeholder with "42", formatted for the
			// locale.
			text = getString(R.string.tweet_count).replace("XX",LocaleInfo.numberFormat.format(adapter.items.size()));
			headerView.setText(text);
			adapter.notifyDataSetChanged();
		}
		else {
			// "No results" appears only after a reply has been parsed (triedFetching is set in
			// onRequestDone), not before the first fetch ends.
			if (triedFetching) {
				headerView.setText(R.string.no_results);
			}
			// The empty view is blanked only when no HTTP request threads are running.
			if (HttpRequestThread.getThreads().size()==0) {
				emptyView.setText("");
			}
		}
	}
	
	@Override public final void setStatusText(String text) {
		headerView.setText(text);
	}
	
	boolean destroyed = false;
	int elapsedSeconds = 0;
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data!=null) {
			data.getExtras();
		}
	}
	
	/** Called on creation of activity. */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		handler = new Handler();
		PeriodicRefreshTask refreshTask = new PeriodicRefreshTask(this,this);
		handler.removeCallbacks(refreshTask);
		// The refresh task first runs 1500 ms after creation.
		handler.postDelayed(refreshTask, 1500);
	}
	
	/** Create main options menu. See also onPrepareOptionsMenu and onOptionsItemSelected. */
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.options_menu, menu);
		return true;
	}
	
	@Override protected void onDestroy() {
		if (adapter!=null)
			adapter.release();
		
		destroyed = true;
		
		super.onDestroy();
	}
	
	/** When a list element is clicked. */
	@Override protected void onListItemClick(ListView listView, View view, int position, long theId) {
		super.onListItemClick(listView, view, position, theId);
		
		// The upgrade row is recognised by its id, not its position.
		if (theId==BillingManager.UPGRADE_ITEM_ID) {
			wikiApplication.analyticsTracker.trackEvent("Billing","Started upgrade flow in Tweets tab",wikiApplication.packageName,wikiApplication.language);
			wikiApplication.billingHelper.startUpgradeFlow(this);
		}
		else {
			// Saved so that onResume can restore the scroll with setSelectionFromTop after the
			// browser returns.
			adapter.saveScrollPosition();
			ResultItem entry = (ResultItem)adapter.getItem(position);
			if (entry.source!=null&& (entry.source.contains("http://") || entry.source.contains("https://"))) {
				// Launch the default system web browser by sending it intent.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(entry.source));
				startActivityForResult(browserIntent, 7);
				wikiApplication.analyticsTracker.trackEvent("wiki_TwitterTweets","wiki_TwitterTweets - External Link",entry.source,0);
				wikiApplication.analyticsTracker.dispatch();
				Toast.makeText(this, "Launching browser", Toast.LENGTH_SHORT).show();
				// Read in onWindowFocusChanged once focus returns.
				launchedBrowser = true;
			}
		}
	}
	
	/** Handle item selection. */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId()==R.id.menu_refresh) {
			// Clear list so it looks like it's reloading everything.
			adapter.items.clear();
			onResume();
		}
		else {
			wikiApplication.handleMenuItem(this,item);
		}
		return super.onOptionsItemSelected(item);
	}
	
	/** Shows the cached list for the query or starts a search request. */
	@Override protected void onResume() {
		super.onResume();
		
		// Without a global query there is nothing to search, so the screen closes.
		if (wikiApplication.getGlobalQuery()==null) {
			Log.e("fanapp",getLocalClassName()+".onResume() - getGlobalQuery()==null so calling finish().");
			finish();
		}
		else {
			// On large sites dataSource, not the global query, is both the cache key and the
			// search term.
			searchQuery = wikiApplication.isLargeSite?dataSource:wikiApplication.getGlobalQuery();
			
			// Caching by query lets a return visit show earlier results without refetching; a new
			// adapter is cached before its fetch completes.
			TwitterListAdapter cachedAdapter = wikiApplication.tweetAdapters.get(searchQuery);
			if (cachedAdapter==null) {
				adapter = new TwitterListAdapter(this);
				listView.setAdapter(adapter);
				wikiApplication.tweetAdapters.put(searchQuery,adapter);
			}
			else {
				adapter = cachedAdapter;
				listView.setAdapter(adapter);
				adapter.attach(this);
			}
			listView.setOnScrollListener(adapter);	
			
			if (adapter.items.size()==0) {
				emptyView.setVisibility(View.VISIBLE);
				if (request==null||request.getStatus()!=0) {
					// The query is URL-encoded, 100 results are asked for, and large sites add
					// usecache=1; onProgress reports progress only for request id 1.
					request = HttpRequestThread.fetch(this,this,wikiApplication.baseUrlWithQuery,"Command=Wiki2_GetTwitterSearchResults&num=100&q="+URLEncoder.encode(searchQuery) + 
						(wikiApplication.isLargeSite?"&usecache=1":""), true,false,45000,1);
				}
			}
			else {
				updateHeader();
				
				listView.setSelectionFromTop(adapter.savedFirstVisible,adapter.savedTopOffset);
			}
			
			if (wikiApplication.pendingCounter == 0 && wikiApplication.pendingFlagJ) {
				wikiApplication.billingHelper.checkBilling(this);
			}
		}
	}
	
	/** Disable fetching when we don't currently have the screen focus. */
	@Override public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (adapter!=null)
			adapter.loadingMore = hasFocus;
		if (hasFocus && launchedBrowser) {
			launchedBrowser = false;
			// Using the clock's last two digits gives a rough adChancePercent percent chance,
			// e.g. a value of 30 shows the interstitial for results 0 to 29 out of 100.
			if (System.currentTimeMillis()%100<AdManager.adChancePercent)
				adManager.showInterstitial(false);
		}
	}
	
	@Override public final void onRequestDone(HttpRequestThread request) {
		DataInputStream dis;
		int status;
		
		// Any reply hides the empty view, whatever its status.
		emptyView.setVisibility(View.INVISIBLE);
		
		dis = request.getResultStream();
		
		status = request.getStatus();
		// A missing stream is treated as status 2, which the switch ignores.
		if (dis==null) status=2;
		
		// Only status 4 is parsed.
		switch(status) {
		case 4:
			if (adapter!=null) {
				byte prefix;
				try {
					// The first byte picks the kind of reply: 0 is a tweet list, 9 is a server
					// message, and any other value is reported as a failure.
					prefix = dis.readByte();
					switch (prefix) {
					case 0:
						triedFetching = true;
						// Clearing first makes a refresh replace the old list instead of appending
						// to it.
						adapter.items.clear();
						// Layout: an int count, then for each item six UTF strings (link, text,
						// title, author, imageUrl, source) and a long timestamp, then a long
						// oldestTweetId; reads must follow this order exactly.
						int count = dis.readInt();
						
						for (int i=0; i<count; ++i) {
							ResultItem entry = new ResultItem();
							entry.link = dis.readUTF();
							entry.text = dis.readUTF();
							entry.title = dis.readUTF();
							entry.author = dis.readUTF();
							entry.imageUrl = dis.readUTF();
							entry.source = dis.readUTF();
							entry.timestamp = dis.readLong();
							// The item id is derived from its link.
							entry.id = DateUtil.toLong(entry.link);
							
							adapter.items.add(entry);
						}
						
						adapter.oldestTweetId = dis.readLong();
						adapter.refreshTime = System.currentTimeMillis();
						
						updateHeader();
						break;
					case 9:
						((wikiApplication)getApplication()).handleServerMessage(dis);
						break;
					default:
						Toast.makeText(this,"Failed with status="+prefix,Toast.LENGTH_LONG).show();
						break;
					}
				} catch (IOException e) {
					// On a read error, items added before the failure stay in the list and the
					// header is not updated.
					Toast.makeText(this,e.toString(),Toast.LENGTH_LONG).show();
				}
			}
			break;
		}
	}
	
	@Override public final void onProgress(HttpRequestThread request, int percent) {
		// Activity.setProgress takes 0 to 10000, so 50 percent becomes 5000.
		if (request.getRequestId()==1)
			setProgress(percent*100);
	}
	
	@Override final public int getLayoutResId() {
		return R.layout.list_screen;
	}
}
