/*
 * Turns the chat user id preference on or off from a boolean change: true disables it, false
 * enables it, and other values leave it as it is.
 */
package fan.app.hungry.shark.free.android.activity;

import android.preference.Preference;

final class ChatPreferenceChangeListener implements Preference.OnPreferenceChangeListener {
	final wiki_Chat_Preferences preferences;
	
	ChatPreferenceChangeListener(wiki_Chat_Preferences preferences) {
		this.preferences = preferences;
	}
	
	@Override
	final public boolean onPreferenceChange(Preference preferences, Object newValue) {
		if (newValue instanceof Boolean) {
			if ((Boolean) newValue) {
				this.preferences.findPreference("chat_user_id").setEnabled(false);
			} else {
				this.preferences.findPreference("chat_user_id").setEnabled(true);
			}
		}
		// Returning true accepts the new value, so it is saved in every case.
		return true;		
	}
}
