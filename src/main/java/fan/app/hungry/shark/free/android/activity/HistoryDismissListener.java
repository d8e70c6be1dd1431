/*
 * Dialog button that only cancels its dialog and leaves the saved history untouched.
 */
package fan.app.hungry.shark.free.android.activity;

import android.content.DialogInterface;

final class HistoryDismissListener implements DialogInterface.OnClickListener {
	final wiki_History history;
	
	HistoryDismissListener(wiki_History history) {
		this.history = history;
	}
	
	@Override
	final public void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
