/*
 * Saves chat preferences through the wiki_Chat_Preferences given first. At run time the Facebook name
 * is fetched again, falling back to the user name. The cache's current picture URL is passed
 * along with the URL supplied to the constructor.
 */
package fan.app.hungry.shark.free.android.activity;

import fan.app.hungry.shark.free.android.wikiApplication;

final class PreferencesSyncTask implements Runnable
{
	private String sessionId;
	private String pictureUrl;
	final wiki_Chat_Preferences preferences;
	
	public PreferencesSyncTask(wiki_Chat_Preferences chatprefs, String sid, String picurl, wiki_Chat_Preferences prefs) {
		preferences = chatprefs;
		sessionId = sid;
		pictureUrl = picurl;
		target = prefs;
	}
	
	@Override
	public final void run() {
    	// Replaces the constructor's sid, so that value is never used by run.
    	sessionId = wikiApplication.facebookClient.getDisplayName();
    	if (sessionId == null) sessionId = wikiApplication.facebookClient.getUsername();
    	String obsoleteThumbUrl = wikiApplication.facebookClient.getPictureUrl();
    	preferences.saveChatSettings(sessionId, pictureUrl, obsoleteThumbUrl);
	}
	
	wiki_Chat_Preferences target;
}
