/*
 * Saves chat preferences through the wiki_Chat_Preferences given first. At run time the Facebook name
 * is fetched again, falling back to the Facebook user name. The current picture URL is passed
 * along with the profile message supplied to the constructor.
 */
package fan.app.hungry.shark.free.android.activity;

import fan.app.hungry.shark.free.android.wikiApplication;

final class PreferencesSyncTask implements Runnable
{
	private String userName;
	private String profileMessage;
	final wiki_Chat_Preferences preferences;
	
	public PreferencesSyncTask(wiki_Chat_Preferences chatprefs, String userName, String profileMessage, wiki_Chat_Preferences prefs) {
		preferences = chatprefs;
		this.userName = userName;
		this.profileMessage = profileMessage;
		target = prefs;
	}
	
	@Override
	public final void run() {
    	// Replaces the constructor's userName, so that value is never used by run.
    	userName = wikiApplication.facebookClient.getDisplayName();
    	if (userName == null) userName = wikiApplication.facebookClient.getUsername();
    	String pictureUrl = wikiApplication.facebookClient.getPictureUrl();
    	preferences.saveChatSettings(userName, profileMessage, pictureUrl);
	}
	
	wiki_Chat_Preferences target;
}
