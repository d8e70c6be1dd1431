/*
 * Dialog button that deletes all saved history and then calls the history screen's onResume, so
 * onResume runs after the history is already cleared.
 */
package fan.app.hungry.shark.free.android.activity;

import android.content.DialogInterface;

import fan.app.hungry.shark.free.android.database.History;

final class HistoryClearListener implements DialogInterface.OnClickListener {
	final wiki_History history;
	
	HistoryClearListener(wiki_History history) {
		this.history = history;
	}
	
	@Override
	final public void onClick(DialogInterface dialog, int which) {
		History.deleteAllHistory();
		history.onResume();
	}
}
