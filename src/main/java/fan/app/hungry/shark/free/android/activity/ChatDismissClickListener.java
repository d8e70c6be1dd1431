/*
 * Dialog button handler that only cancels its own dialog, for any button index it receives.
 */
package fan.app.hungry.shark.free.android.activity;

import android.content.DialogInterface;

final class ChatDismissClickListener implements DialogInterface.OnClickListener {
	final wiki_Chat chat;
	
	ChatDismissClickListener(wiki_Chat chat) {
		this.chat = chat;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
