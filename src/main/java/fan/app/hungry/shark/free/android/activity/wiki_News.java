/*
 * Shows news search results for the current query as a list, reusing one adapter per query kept in
 * wikiApplication.newsAdapters so loaded records and scroll position outlive the activity.
 * onResume picks the query, attaches or creates the adapter, and starts an HTTP fetch when it
 * holds no records. onRequestDone parses the binary reply into Record objects and refreshes the
 * header through updateHeader. Row taps and newsClickHandler go through openItem, which either
 * starts the upgrade flow or opens the article link in another app and sets launchedBrowser;
 * onWindowFocusChanged reads that flag when focus returns and may show an interstitial.
 */
package fan.app.hungry.shark.free.android.activity;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import fan.app.hungry.shark.free.android.network.ProgressCallback;
import fan.app.hungry.shark.free.android.network.HttpRequestThread;
import fan.app.hungry.shark.free.android.locale.LocaleInfo;
import fan.app.hungry.shark.free.android.model.Record;
import fan.app.hungry.shark.free.android.ads.AdManager;
import fan.app.hungry.shark.free.android.util.DateUtil;
import fan.app.hungry.shark.free.android.adapter.YouTubeListAdapter;
import fan.app.hungry.shark.free.android.wikiApplication;

import fan.app.hungry.shark.free.android.R;

import java.io.DataInputStream;
import java.io.IOException;
import java.net.URLEncoder;

public class wiki_News extends _wiki_BonfireListActivity implements View.OnClickListener, ProgressCallback {
    /**
     * May be a cached instance shared through wikiApplication.newsAdapters, so records, scroll
     * state and flags set on it persist for later activities using the same query.
     */
    YouTubeListAdapter adapter;
    HttpRequestThread request;
    /**
     * Set in onResume; it is both the search term sent to the server and the key into
     * newsAdapters.
     */
    public String query = null;

    private void updateHeader() {
        // With records loaded, the XX placeholder in the count string is replaced by the localized
        // record count, so 12 records put 12 where XX stood.
        if (adapter != null && adapter.records.size() > 0) {
            String s = getString(R.string.news_results_count).replace("XX",
                    LocaleInfo.numberFormat.format(adapter.records.size()));
            headerView.setText(s);
            adapter.notifyDataSetChanged();
        } else {
            // triedFetching is set only after a successful parse, so the no-news text appears once
            // a completed fetch returned zero records, not while the first request is still
            // pending.
            if (triedFetching) {
                headerView.setText(R.string.no_news_found);
            }
            // The empty view's text is cleared only when no HTTP request threads remain.
            if (HttpRequestThread.getThreads().size() == 0) {
                emptyView.setText("");
            }
        }
    }
    
    private void openItem(int indx) {
    	adapter.saveScrollPosition();
		// When shouldShowAds() is false and the tapped index is at or past upgradeThreshold, the
		// item is not opened and the upgrade flow starts instead; with a threshold of 10, taps on
		// rows 10 and later go to the upgrade flow.
		if (!wikiApplication.shouldShowAds() && indx >= wikiApplication.upgradeThreshold) {
			wikiApplication.analyticsTracker.trackEvent("Billing", "Started upgrade flow in News tab",
                wikiApplication.packageName, wikiApplication.language); 
        	wikiApplication.billingHelper.startUpgradeFlow(this);
		} else {
	    	Record i = (Record) adapter.getItem(indx);
	    	// Any throwable from parsing the link or starting the VIEW intent, such as no
	    	// installed app handling it, lands in the catch and shows a toast instead of ending
	    	// the activity.
	    	try {
				Intent intent2 = new Intent("android.intent.action.VIEW", Uri.parse(i.articleUrl));
				startActivityForResult(intent2, 6);
				wikiApplication.analyticsTracker.trackEvent("wiki_News", "wiki_News - External Link", i.articleUrl, 0); 
				Toast.makeText(this, "Launching browser", Toast.LENGTH_SHORT).show();
				// Read and reset by onWindowFocusChanged when focus comes back, where it may lead
				// to an interstitial.
				launchedBrowser = true;
	    	} catch (Throwable e) {
    	    	wikiApplication.analyticsTracker.trackEvent("wiki_News", "wiki_News - External Link Failed", i.articleUrl, 0); 
				Toast.makeText(this, "Your device does not support " + i.articleUrl, Toast.LENGTH_LONG).show();    		
	    	}
	    	// Dispatch runs after either outcome so the success or failure event is sent.
	    	wikiApplication.analyticsTracker.dispatch();
		}
    }
    
    @Override
    public final void setStatusText(String text) {
        headerView.setText(text);
    }

    /**
     * The clicked view's tag must hold the row index as an Integer; shareButtonClickHandler relies
     * on the same tag.
     */
    public void newsClickHandler(final View c) {
    	openItem((Integer) c.getTag());
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (data != null) {
            data.getExtras();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.list_menu, menu);
        return true;
    }

    @Override
    protected void onDestroy() {
        if (adapter != null) {
            adapter.detach();
        }

        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        super.onListItemClick(l, v, position, id);
    	openItem(position);

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.refresh) {
        	// Clearing the records makes the following onResume take its empty branch and fetch
        	// again.
        	adapter.records.clear();
        	onResume();
        } else {
        	wikiApplication.handleMenuItem(this, menuItem);
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Without a global query there is nothing to search, so the activity closes.
        if (wikiApplication.getGlobalQuery() == null) {
            Log.e("fanapp", getLocalClassName()+".onResume() - getGlobalQuery()==null so calling finish().");
            finish();
        } else {
	        // On a large site the search term is dataSource and the request adds usecache=1;
	        // otherwise the global query is used, and the chosen value also keys the adapter
	        // cache.
	        if (wikiApplication.isLargeSite) query = dataSource;
	        else query = wikiApplication.getGlobalQuery();
	        YouTubeListAdapter ana = wikiApplication.newsAdapters.get(query);
	        if (ana == null) {
	            this.listView.setAdapter(adapter = new YouTubeListAdapter(this));
	            wikiApplication.newsAdapters.put(query, this.adapter);
	        } else {
	            this.listView.setAdapter(adapter = ana);
	            // A cached adapter is reattached to this activity; onDestroy detaches it again.
	            adapter.attach(this);
	        }
	        this.listView.setOnScrollListener(adapter);
	        if (adapter.records.size() == 0) {
	            emptyView.setVisibility(View.VISIBLE);
	            // A new fetch starts only when there is no earlier request or its status is other
	            // than 0, so resuming while a request reports 0 does not start a second one;
	            // onProgress reacts only to request id 1L, the last argument here.
	            if (request == null || request.getStatus() != 0) {
	                request = HttpRequestThread.fetch(this, this,
	                		wikiApplication.baseUrlWithQuery,
	                        "Command=Wiki2_GetNewsSearchResults&q=" + URLEncoder.encode(query)+(wikiApplication.isLargeSite ? "&usecache=1" : ""), true, false, 45000, 1L);
	            }
	        } else {
	            updateHeader();
	            // Restores the scroll position recorded by saveScrollPosition in openItem.
	            this.listView.setSelectionFromTop(adapter.savedFirstPosition, adapter.firstVisibleOffset);
	        }
	
	        // perform billing check
	        if (wikiApplication.pendingCounter == 0 && wikiApplication.pendingFlagJ) {
	        	wikiApplication.billingHelper.checkBilling(this);
	        }
        }
    }
    
	@Override
	public void onWindowFocusChanged (boolean hasFocus)	{
		super.onWindowFocusChanged(hasFocus);
		if (adapter != null) {
			// The adapter is paused while the window has no focus.
			adapter.paused = !hasFocus;
		}
		
		if (hasFocus && launchedBrowser) {
			launchedBrowser = false;
			// Using the clock's last two digits gives a rough chance of adChancePercent out of 100;
			// for example, adChancePercent 30 shows an ad when the remainder is 0 to 29.
			if (System.currentTimeMillis() % 100L < AdManager.adChancePercent) {
					adManager.showInterstitial(false);
			}
		}
	}
	
    /**
     * Uses the same Integer row tag as newsClickHandler and passes the record's description, image
     * and article link to the share call.
     */
    public void shareButtonClickHandler(View v) {
    	int indx = (Integer) v.getTag();
    	Record i = (Record) adapter.getItem(indx);
		wikiApplication.facebookClient.shareNewsInstantly(this, i.description, i.imageUrl, i.articleUrl);
	}

	@Override
	final String getTitleText() {
    	// Large sites show a fixed news title because their search term is dataSource, not the
    	// global query.
    	return wikiApplication.isLargeSite ? getString(R.string.news_title) : wikiApplication.getGlobalQuery();
    }

	@Override
	public final int getLayoutResId() {
		return R.layout.list_screen;
	}
	
	@Override
	public final void onRequestDone(HttpRequestThread r) {
		emptyView.setVisibility(View.INVISIBLE);
		DataInputStream dis = r.getResultStream();
		// a missing result stream is handled like status 2
		switch (dis == null ? 2 : r.getStatus()) {
			// Only request status 4 is handled; any other status, or a missing stream, leaves the
			// list unchanged.
			case 4: {
				if (adapter != null) {
					try {
						// The reply starts with a status byte: 0 carries the result list, 9 a
						// server message handed to the application, and anything else is shown as
						// a failure toast.
						byte status = dis.readByte();
						switch (status) {
							case 0: {
								triedFetching = true;
		                        adapter.records.clear();
		                        int count = dis.readInt();
		                        // Each record is read in a fixed order of seven UTF strings and
		                        // one long, which must match the server's layout; a short or
		                        // misordered stream throws IOException and ends up in the toast
		                        // below.
		                        for (int c = 0; c < count; c++) {
		                            Record i = new Record();
		                            i.title = dis.readUTF();
		                            i.description = dis.readUTF();
		                            i.link = dis.readUTF();
		                            i.author = dis.readUTF();
		                            i.source = dis.readUTF();
		                            i.articleUrl = dis.readUTF();
		                            i.imageUrl = dis.readUTF();
		                            i.timestamp = dis.readLong();   
		                            i.sequence = DateUtil.toLong(i.title);
		                            adapter.records.add(i);
		                        }
		                        // record effective date
		                        adapter.lastUpdateTime = dis.readLong();
		                        // scrollItemId takes the local clock time when parsing finished,
		                        // unlike lastUpdateTime, which comes from the reply.
		                        adapter.scrollItemId = System.currentTimeMillis();
					            updateHeader();
								break;
							}
							case 9: {
								((wikiApplication) getApplication()).handleServerMessage(dis);
								break;
							}
							default: {
								Toast.makeText(this, "Failed with status=" + status, Toast.LENGTH_LONG).show();
							}
						}
					} catch (IOException exc) {
						Toast.makeText(this, exc.toString(), Toast.LENGTH_LONG).show();
	                }
				}
				break;
			}
		}
	}
	
	@Override
	public final void onProgress(HttpRequestThread req, int progress) {
		if (req.getRequestId() == 1L) {
			// Progress is scaled to Activity.setProgress's 0 to 10000 range, so progress 50
			// becomes 5000, half the bar.
			setProgress(progress * 100);
		}
	}
}
