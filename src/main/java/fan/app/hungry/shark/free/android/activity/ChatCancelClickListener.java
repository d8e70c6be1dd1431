/*
 * Dialog button handler that only cancels the dialog it belongs to, whatever button index is
 * passed.
 */
package fan.app.hungry.shark.free.android.activity;

import android.content.DialogInterface;

final class ChatCancelClickListener implements DialogInterface.OnClickListener {
	final wiki_Chat chat;
	
	ChatCancelClickListener(wiki_Chat chat) {
		this.chat = chat;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		dialog.cancel();
	}
}
