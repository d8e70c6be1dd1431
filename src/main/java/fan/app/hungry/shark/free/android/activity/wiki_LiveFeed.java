/*
 * Shows a list of recently viewed articles fetched from the server, keeping one adapter on the
 * application so a recreated activity reuses its items. onCreate posts a LiveFeedTask after a
 * short delay. onResume binds or creates the shared adapter and, if it is empty, starts an HTTP
 * fetch whose reply arrives in onRequestDone. That method parses a binary stream into the adapter,
 * and updateHeader then shows the item count or a no-results message.
 */
package fan.app.hungry.shark.free.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import fan.app.hungry.shark.free.android.adapter.ArticleListAdapter;
import fan.app.hungry.shark.free.android.model.ScoredItem;
import fan.app.hungry.shark.free.android.network.ProgressCallback;
import fan.app.hungry.shark.free.android.network.HttpRequestThread;
import fan.app.hungry.shark.free.android.R;
import fan.app.hungry.shark.free.android.locale.LocaleInfo;
import fan.app.hungry.shark.free.android.wikiApplication;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Vector;

/**
 * Displays a list of read articles.
 * 
 * @see wikiApplication#liveFeedAdapter
 */
public class wiki_LiveFeed extends _wiki_BonfireListActivity implements View.OnClickListener, ProgressCallback {
	
	Handler handler;
	boolean destroyed = false;
	int retryCount = 0;
	
	ArticleListAdapter adapter;
	HttpRequestThread request;
	
	/**
	 * With no items, the no-results text appears only after a reply has been parsed
	 * (triedFetching), and the empty view is cleared only when no request threads remain.
	 * Otherwise the count is put into the XX placeholder, so 37 items shows the format string with
	 * a localised 37.
	 */
	final void updateHeader() {
		if (adapter == null || adapter.items.size() <= 0) {
			if (triedFetching) {
				headerView.setText(R.string.no_results);
			}
			if (HttpRequestThread.getThreads().size() == 0) {
				emptyView.setText("");
			}
		} else {
			String momString = getString(R.string.itemCountFormat).replace("XX",
				LocaleInfo.numberFormat.format(adapter.items.size()));
			headerView.setText(momString);
			adapter.notifyDataSetChanged();
		}
	}	
	
	@Override
	public final void setStatusText(final String text) {
		headerView.setText(text);
	}
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null)
			data.getExtras();
	}	
	
	
	@Override
	public void onCreate(Bundle sis) {
		super.onCreate(sis);
		
		handler = new Handler();
		final LiveFeedTask t = new LiveFeedTask(this, this);		
		handler.removeCallbacks(t);
		// Runs the task half a second after creation on the handler of the thread that created it.
		handler.postDelayed(t, 500);
	}
	
	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.live_feed, menu);
		return true;
	}
	
	@Override
	protected void onDestroy() {
		// Only this activity's binding is dropped; the adapter stays on the application for the
		// next instance.
		if (adapter != null) {
			adapter.detach();
		}
		adapter = null;
		destroyed = true;
		super.onDestroy();
	}
	
	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		
		final ArticleListAdapter momAdapter = adapter;
		// The scroll position saved here is what onResume restores with setSelectionFromTop when
		// the user returns.
		final ScoredItem am = (ScoredItem) momAdapter.getItem(position);
		
		// Save list position
		momAdapter.saveScrollPosition();
				
		// Display page
		if (am.title != null) {
			wikiApplication.openArticle(this, am.title);
			startActivity(new Intent(this, wiki_ArticleTabs.class));
		} else {
			Log.e("fanapp", "onListItemClick(): am.mRealTitle = null");
		}
		
		// The event is logged even when the title is null and no article was opened.
		wikiApplication.analyticsTracker.trackEvent("wiki_LiveFeed", "wiki_LiveFeed - Chose article", am.title, 0);
		wikiApplication.analyticsTracker.dispatch();
	}
	
	
	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		
		if (item.getItemId() == R.id.refresh) {				
			// Clearing the items makes onResume see an empty adapter and issue a fresh fetch.
			adapter.items.clear();
			onResume();
			
		} else {
			wikiApplication.handleMenuItem(this, item);
		}
		
        return super.onOptionsItemSelected(item);		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
				
		// The adapter is kept on the application so a recreated activity reuses its items, and an
		// existing adapter is rebound with attach.
		if (wikiApplication.liveFeedAdapter == null) {
			adapter = new ArticleListAdapter(this, 1);
			listView.setAdapter(adapter);
			wikiApplication.liveFeedAdapter = adapter;
			
		} else {
			adapter = wikiApplication.liveFeedAdapter;
			listView.setAdapter(adapter);
			adapter.attach(this);
		}
		
		listView.setOnScrollListener(adapter);
		
		if (adapter.items.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			
			// A new request is skipped only when one exists and its status is 0.
			if (request == null ||  request.getStatus() != 0) {
				request = HttpRequestThread.fetch(this, this, wikiApplication.baseUrlWithQuery,
					"Command=Wiki2_GetRecentlyViewedArticleList&rt=0&rs=0&num=100",
					true, false, 45000, 1L);
			}
			wikiApplication.analyticsTracker.dispatch();
			
		} else {
			updateHeader();
			// Restores the position saved in onListItemClick.
			listView.setSelectionFromTop(adapter.savedFirstPosition, adapter.firstItemTop);
		}
	}
	
	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		// The adapter's enabled flag follows window focus, so it is false while another window has
		// focus.
		if (adapter != null)
			adapter.enabled = hasFocus;
	}
	
	
	@Override
	final String getTitleText() {
		return getString(R.string.liveFeedTitle);
	}
	
	
	@Override
	public final int getLayoutResId() {
		return R.layout.list_screen;
	}
	
	
	@Override
	public final void onRequestDone(final HttpRequestThread request) {
		// Hidden whatever the outcome, before the status is checked.
		emptyView.setVisibility(View.INVISIBLE);
		
		final DataInputStream in = request.getResultStream();
		
		final int requestStatus = request.getStatus();
		
		// A missing result stream is handled like status 2
		switch (in == null ? 2 : requestStatus) {
			// Only status 4 with a stream is parsed; every other status, including a null stream
			// mapped to 2, is ignored.
			case 4: {
				if (adapter != null)
				{				
					final byte commandByte;
					try {
						// The first byte picks the reply kind: 0 carries the item list, 9 a
						// message handed to the application, and anything else is shown as a
						// failure toast.
						commandByte = in.readByte();
						
						switch (commandByte) {
							case 0: {
								triedFetching = true;							
								
								// A reply of kind 0 holds an int count, that many serialized
								// items, then a long refresh time.
								adapter.pendingItems = new Vector<ScoredItem>();
								adapter.items.clear();
								
								final int nbItems = in.readInt();
								
								for (int i = 0; i < nbItems; i++) {
									// With nbItems 3, the pending sizes checked are 0 and 1, both
									// below 2, so two items go pending and the third goes to
									// items. With nbItems 1, 0 < 0 is false, so the single item
									// goes to items.
									ScoredItem am = new ScoredItem();
									am.readFrom(in);
									
									// All but the last item go to "pendingItems"
									if (adapter.pendingItems.size() < nbItems - 1)
										adapter.pendingItems.add(am);
									else
										adapter.items.add(am);
								}				
								// The refresh time comes from the server, while the request time
								// is taken from the device clock.
								adapter.lastRefreshTime = in.readLong();
								adapter.lastRequestTime = System.currentTimeMillis();
								updateHeader();
								break;
							}
							
							case 9:
							{
								((wikiApplication)getApplication()).handleServerMessage(in);
								break;
							}
							
							default:
							{
								Toast.makeText(this, "Failed with status=" + commandByte, Toast.LENGTH_LONG).show();
								break;
							}
						}
					} catch (final IOException e) {
						// A truncated or malformed stream ends up here, and any items read before
						// the error stay in the adapter.
						Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
					}
				}
				break;
			}
			
			default:
				break;
		}
	}
	
	@Override
	public final void onProgress(final HttpRequestThread request, final int percentage) {
		if (request.getRequestId() == 1) {
			// Scales 0–100 to the 0–10000 range that Activity.setProgress expects, so 50 percent
			// becomes 5000.
			setProgress(percentage * 100);
		}
	}	
}
