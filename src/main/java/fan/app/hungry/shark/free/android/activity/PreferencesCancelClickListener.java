package fan.app.hungry.shark.free.android.activity;

import android.content.DialogInterface;

/**
 * Cancel button; closes the dialog and changes no preference.
 */
final class PreferencesCancelClickListener implements DialogInterface.OnClickListener {
	final wiki_Chat_Preferences preferences;
	
	PreferencesCancelClickListener(wiki_Chat_Preferences preferences) {
		this.preferences = preferences;
	}

	@Override
	final public void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
	}
}
