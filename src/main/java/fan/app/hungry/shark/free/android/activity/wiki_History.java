package fan.app.hungry.shark.free.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;

import fan.app.hungry.shark.free.android.R;
import fan.app.hungry.shark.free.android.adapter.ResultListAdapter;
import fan.app.hungry.shark.free.android.database.History;
import fan.app.hungry.shark.free.android.wikiApplication;

import java.util.Vector;

/**
 * The viewed titles, newest first; a title opens its article, and clearing asks first.
 */
public class wiki_History extends _wiki_BonfireListActivity {
	ResultListAdapter adapter;

	@Override
	final String getTitleText() {
		return getString(R.string.history_title);
	}

	@Override
	public void onResume() {
		super.onResume();
		if (adapter == null) {
			adapter = new ResultListAdapter(this);
		}
		Vector<String> titles = History.getAllHistory();
		adapter.items = titles == null ? new Vector<String>() : titles;
		listView.setAdapter(adapter);
		listView.setOnScrollListener(adapter);
		triedFetching = true;
		if (adapter.items.size() > 0) {
			headerView.setText(getString(R.string.history_count).replace("XX", Integer.toString(adapter.items.size())));
			listView.setSelectionFromTop(adapter.firstVisible, adapter.scrollOffset);
		} else {
			headerView.setText(R.string.history_empty);
		}
		emptyView.setText("");
	}

	@Override
	protected void onDestroy() {
		if (adapter != null) {
			adapter.release();
		}
		adapter = null;
		super.onDestroy();
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);
		openTitle((String) adapter.getItem(position));
	}

	/** The row's button carries its title. */
	@Override
	public void onClick(View v) {
		if (v.getTag() instanceof String) {
			openTitle((String) v.getTag());
		}
	}

	private void openTitle(String title) {
		if (title == null) {
			return;
		}
		adapter.saveScrollPosition();
		wikiApplication.openArticle(this, title);
		startActivity(new Intent(this, wiki_ArticleTabs.class));
		wikiApplication.analyticsTracker.trackEvent("wiki_History", "wiki_History - Chose article", title, 0);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.history_menu, menu);
		return true;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId() == R.id.clear_history) {
			new AlertDialog.Builder(this).setMessage(R.string.history_clear_question).setCancelable(true)
					.setPositiveButton(R.string.ok, new HistoryClearListener(this))
					.setNegativeButton(R.string.cancel, new HistoryDismissListener(this)).create().show();
		} else {
			wikiApplication.handleMenuItem(this, item);
		}
		return super.onOptionsItemSelected(item);
	}
}
