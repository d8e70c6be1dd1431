package fan.app.hungry.shark.free.android.activity;

import android.content.DialogInterface;

/**
 * Dialog button that opens the chat preferences as they are, then closes the dialog.
 */
final class ChatDisableClickListener implements DialogInterface.OnClickListener {
	final wiki_Chat chat;
	
	ChatDisableClickListener(wiki_Chat chat) {
		this.chat = chat;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		chat.openChatPreferences(false);
		dialog.cancel();
	}
}
