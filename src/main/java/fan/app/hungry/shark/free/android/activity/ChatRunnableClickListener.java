package fan.app.hungry.shark.free.android.activity;

import android.app.Activity;
import android.content.DialogInterface;

import fan.app.hungry.shark.free.android.wikiApplication;

/**
 * Dialog button that hands the activity and callback to the Facebook login, then closes the
 * dialog.
 */
final class ChatRunnableClickListener implements DialogInterface.OnClickListener {
	final wiki_Chat chat;
	Activity activity;
	Runnable callback;
	
	public ChatRunnableClickListener(wiki_Chat rawWiki_ChatActivity, Activity rawActivity, Runnable rawCallback) {
		this.chat = rawWiki_ChatActivity;
		this.activity = rawActivity;
		this.callback = rawCallback;
	}
	
	public final void onClick(DialogInterface dialog, int which) {
		// The check runs before the dialog is cancelled, so the callback receives the activity
		// while the dialog is still showing.
		wikiApplication.facebookClient.login(activity, callback);
		dialog.cancel();
	}
}
