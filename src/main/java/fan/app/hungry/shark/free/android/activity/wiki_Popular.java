/*
 * Lists popular articles fetched from the server. onResume binds the adapter and fetches the list
 * whenever it has no items. onRequestDone reads a status byte and then ScoredItem entries into the
 * adapter and calls updateHeader. Choosing a row opens the article through
 * wikiApplication.openArticle and starts wiki_ArticleTabs, and the refresh menu item clears the
 * items and reruns onResume to fetch again.
 */
package fan.app.hungry.shark.free.android.activity;

import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import fan.app.hungry.shark.free.android.network.ProgressCallback;
import fan.app.hungry.shark.free.android.network.HttpRequestThread;
import fan.app.hungry.shark.free.android.locale.LocaleInfo;
import fan.app.hungry.shark.free.android.model.ScoredItem;
import fan.app.hungry.shark.free.android.adapter.ArticleListAdapter;
import fan.app.hungry.shark.free.android.wikiApplication;

import fan.app.hungry.shark.free.android.R;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * List screen for popular articles, with its adapter cached in popularAdapter so it outlives this
 * activity.
 */
public class wiki_Popular extends _wiki_BonfireListActivity implements View.OnClickListener, ProgressCallback {
    ArticleListAdapter adapter;
    HttpRequestThread request;

    private void updateHeader() {
        // The XX placeholder becomes the localized item count; triedFetching, set only after a
        // successful parse, keeps the no-results text from showing before a fetch completes.
        if (adapter != null && adapter.items.size() > 0) {
            String s = getString(R.string.popular_results_count).replace("XX",
                    LocaleInfo.numberFormat.format(adapter.items.size()));
            headerView.setText(s);
            adapter.notifyDataSetChanged();
        } else {
            if (triedFetching) {
                headerView.setText(R.string.no_popular_found);
            }
            if (HttpRequestThread.getThreads().size() == 0) {
                emptyView.setText("");
            }
        }
    }
    
    @Override
    public final void setStatusText(String text) {
        headerView.setText(text);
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

        // The adapter is set to null after detach, so onRequestDone and onWindowFocusChanged skip
        // work arriving after destroy.
        this.adapter = null;
        super.onDestroy();
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {  
        super.onListItemClick(l, v, position, id);
        // The scroll position is saved before leaving so onResume can restore it with
        // setSelectionFromTop.
        final ScoredItem am = (ScoredItem) adapter.getItem(position);
        adapter.saveScrollPosition();
   		// Only a non-null title opens the article; the analytics event below is sent in both
   		// cases.
   		if (am.title != null)  { 
   			wikiApplication.openArticle(this, am.title);
  			Intent a = new Intent(this, wiki_ArticleTabs.class);
   			startActivity(a);
    	} else {
   			Log.e("fanapp", "onListItemClick(): am.mRealTitle = null");
   		}
		wikiApplication.analyticsTracker.trackEvent("wiki_Popular", "wiki_Popular - Chose article", am.title, 0); 
		wikiApplication.analyticsTracker.dispatch();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.refresh) {
        	// Clearing the items makes the following onResume take its empty branch and fetch
        	// again.
        	adapter.items.clear();
        	onResume();
        } else {
        	wikiApplication.handleMenuItem(this, menuItem);
        }

        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Unlike the news screen, there is a single shared adapter rather than one per query.
        ArticleListAdapter ana = wikiApplication.popularAdapter;
        if (ana == null) {
            this.listView.setAdapter(adapter = new ArticleListAdapter(this, 0));
            wikiApplication.popularAdapter = adapter;
        } else {
            this.listView.setAdapter(adapter = ana);
            adapter.attach(this);
        }
        this.listView.setOnScrollListener(adapter);
        if (adapter.items.size() == 0) {
            emptyView.setVisibility(View.VISIBLE);
            // The request asks for num=50; a new fetch starts only when there is no earlier
            // request or its status is other than 0, and request id 1L is what onProgress checks.
            if (request == null  || request.getStatus() != 0) {
                request = HttpRequestThread.fetch(this, this,
                		wikiApplication.baseUrlWithQuery,
                        "Command=Wiki2_GetPopularArticleList&rt=1&rs=1&num=50", true, false, 45000, 1L);
            }
			wikiApplication.analyticsTracker.dispatch();
        } else {
            updateHeader();
            // Restores the position saved by saveScrollPosition when an article was opened.
            this.listView.setSelectionFromTop(adapter.savedFirstPosition, adapter.firstItemTop);
        }
    }
    
	@Override
	public void onWindowFocusChanged (boolean hasFocus)	{
		super.onWindowFocusChanged(hasFocus);
		if (adapter != null) {
			// The adapter is enabled only while the window has focus.
			adapter.enabled = hasFocus;
		}
	}

	@Override
	final String getTitleText() {
    	return getString(R.string.popular_title);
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
			// list as it was.
			case 4: {
				if (adapter != null) {
					try {
						// Status byte 0 carries the list, 9 a server message for the application,
						// and any other value is shown as a failure toast.
						byte status = dis.readByte();
						switch (status) {
							case 0: {
								triedFetching = true;
								adapter.items.clear();  
								int count = dis.readInt();
								for (int c = 0; c < count; c++) {
									ScoredItem i = new ScoredItem();
									// ScoredItem.readFrom reads each entry's fields itself, so the
									// entry layout lives in that class and must match the reply.
									i.readFrom(dis);
									adapter.items.add(i);
								}
								adapter.lastRefreshTime = dis.readLong();
								// lastRefreshTime comes from the reply, while lastRequestTime is
								// the local clock when parsing finished.
								adapter.lastRequestTime = System.currentTimeMillis();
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
			// Scaled to Activity.setProgress's 0 to 10000 range, so progress 50 becomes 5000.
			setProgress(progress * 100);
		}
	}
}
