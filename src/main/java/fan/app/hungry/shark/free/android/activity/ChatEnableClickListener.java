package fan.app.hungry.shark.free.android.activity;

import android.content.DialogInterface;

/**
 * Dialog button that turns chat input on and then closes the dialog.
 */
final class ChatEnableClickListener implements DialogInterface.OnClickListener {
	final wiki_Chat chat;
	
	ChatEnableClickListener(wiki_Chat chat) {
		this.chat = chat;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		chat.setInputEnabled(true);
		dialog.cancel();
	}
}
