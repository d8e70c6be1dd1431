package fan.app.hungry.shark.free.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import fan.app.hungry.shark.free.android.adapter.ArticleListAdapter;
import fan.app.hungry.shark.free.android.locale.LocaleInfo;
import fan.app.hungry.shark.free.android.location.LocationFinder;
import fan.app.hungry.shark.free.android.model.ScoredItem;
import fan.app.hungry.shark.free.android.network.HttpRequestThread;
import fan.app.hungry.shark.free.android.network.ProgressCallback;
import fan.app.hungry.shark.free.android.wikiApplication;
import fan.app.hungry.shark.free.android.R;

import java.io.DataInputStream;
import java.io.IOException;

/**
 * Lists the articles near the location found by LocationFinder (mode 1), with their distance.
 */
public class wiki_NearMe extends _wiki_BonfireListActivity implements View.OnClickListener, ProgressCallback {
	/** The adapter outlives the activity, like the other lists' adapters on wikiApplication. */
	public static ArticleListAdapter cachedAdapter;
	ArticleListAdapter adapter;
	HttpRequestThread request;

	private void updateHeader() {
		if (adapter != null && adapter.items.size() > 0) {
			headerView.setText(getString(R.string.near_me_count).replace("XX",
					LocaleInfo.numberFormat.format(adapter.items.size())));
			adapter.notifyDataSetChanged();
		} else {
			if (triedFetching) {
				headerView.setText(R.string.no_results);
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

	/** Starts the location search; with no provider on, offers a retry at once. */
	public final void startEntryActivity() {
		new NearMeLocationListener(this).onClick(null, 0);
		if (LocationFinder.noProviderEnabled) {
			offerRetry(R.string.noLocationProvider);
		}
	}

	/** No provider is on or no location came: a dialog whose button starts the search again. */
	public final void offerRetry(int messageId) {
		emptyView.setText(messageId);
		new AlertDialog.Builder(this).setMessage(messageId)
				.setPositiveButton(R.string.retry, new NearMeRetryListener(this))
				.setNegativeButton(R.string.cancel, null).show();
	}

	/** Asks the server for the articles near the coordinates in wikiApplication.latLon. */
	public final void onLocationFound() {
		double[] v = wikiApplication.latLon;
		if (adapter == null || v == null) {
			return;
		}
		adapter.items.clear();
		adapter.notifyDataSetChanged();
		emptyView.setVisibility(View.VISIBLE);
		request = HttpRequestThread.fetch(this, this, wikiApplication.baseUrlWithQuery,
				"Command=Wiki2_GetNearbyArticleList&rt=0&rs=0&num=50&lat=" + v[0] + "&lon=" + v[1],
				true, false, 45000, 1L);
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
		adapter = null;
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		final ScoredItem am = (ScoredItem) adapter.getItem(position);
		adapter.saveScrollPosition();
		if (am.title != null) {
			wikiApplication.openArticle(this, am.title);
			startActivity(new Intent(this, wiki_ArticleTabs.class));
		} else {
			Log.e("fanapp", "onListItemClick(): am.mRealTitle = null");
		}
		wikiApplication.analyticsTracker.trackEvent("wiki_NearMe", "wiki_NearMe - Chose article", am.title, 0);
		wikiApplication.analyticsTracker.dispatch();
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem menuItem) {
		if (menuItem.getItemId() == R.id.refresh) {
			// The location is looked up again, then the list is fetched for it.
			adapter.items.clear();
			adapter.notifyDataSetChanged();
			startEntryActivity();
		} else {
			wikiApplication.handleMenuItem(this, menuItem);
		}
		return super.onOptionsItemSelected(menuItem);
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (cachedAdapter == null) {
			listView.setAdapter(adapter = cachedAdapter = new ArticleListAdapter(this, 2));
		} else {
			listView.setAdapter(adapter = cachedAdapter);
			adapter.attach(this);
		}
		listView.setOnScrollListener(adapter);
		if (adapter.items.size() == 0) {
			emptyView.setVisibility(View.VISIBLE);
			// A search or a fetch already under way is left to finish.
			if (LocationFinder.requestMode == -98 && (request == null || request.getStatus() != 0)) {
				startEntryActivity();
			}
		} else {
			updateHeader();
			listView.setSelectionFromTop(adapter.savedFirstPosition, adapter.firstItemTop);
		}
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (adapter != null) {
			adapter.enabled = hasFocus;
		}
	}

	@Override
	final String getTitleText() {
		return getString(R.string.main_near_me);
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
		if ((dis == null ? 2 : r.getStatus()) != 4 || adapter == null) {
			return;
		}
		try {
			// Status 0 means an article list nearest first (weight in km), 9 a server message.
			byte status = dis.readByte();
			switch (status) {
				case 0: {
					triedFetching = true;
					adapter.items.clear();
					int count = dis.readInt();
					for (int c = 0; c < count; c++) {
						ScoredItem i = new ScoredItem();
						i.readFrom(dis);
						adapter.items.add(i);
					}
					adapter.lastRefreshTime = dis.readLong();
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

	@Override
	public final void onProgress(HttpRequestThread req, int progress) {
		if (req.getRequestId() == 1L) {
			setProgress(progress * 100);
		}
	}
}
