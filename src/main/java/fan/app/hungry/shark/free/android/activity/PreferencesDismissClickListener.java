package fan.app.hungry.shark.free.android.activity;

import android.content.DialogInterface;

/**
 * Dismiss button; closes the dialog and leaves preferences as they were.
 */
final class PreferencesDismissClickListener implements DialogInterface.OnClickListener {
	final wiki_Chat_Preferences preferences;
	
	PreferencesDismissClickListener(wiki_Chat_Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	final public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
	}
}
