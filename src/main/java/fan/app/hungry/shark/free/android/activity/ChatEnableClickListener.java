package fan.app.hungry.shark.free.android.activity;

import android.content.DialogInterface;

/**
 * Dialog button that opens the chat preferences to make a user name, then closes the dialog.
 */
final class ChatEnableClickListener implements DialogInterface.OnClickListener {
	final wiki_Chat chat;
	
	ChatEnableClickListener(wiki_Chat chat) {
		this.chat = chat;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		chat.openChatPreferences(true);
		dialog.cancel();
	}
}
