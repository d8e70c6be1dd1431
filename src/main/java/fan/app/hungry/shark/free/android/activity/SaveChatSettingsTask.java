/*
 * Sends the user's chat settings to the server as one request. It runs only when chatRef exists,
 * is not yet loaded and has a message adapter. The user id is the Facebook name, or the user name
 * when no name exists, and is sent as both uid and udis. The reply goes to chatRef as callback,
 * while chat supplies the topic (dataSource) and stores the returned request.
 */
package fan.app.hungry.shark.free.android.activity;

import fan.app.hungry.shark.free.android.wikiApplication;
import fan.app.hungry.shark.free.android.network.HttpRequestThread;
import fan.app.hungry.shark.free.android.util.DateUtil;

final class SaveChatSettingsTask implements Runnable
{
	final wiki_Chat chat;
	final long taskId;
	wiki_Chat chatRef;
	
	public SaveChatSettingsTask(wiki_Chat chat, wiki_Chat chatref) {
		this.chat = chat;
		taskId = 1L;
		this.chatRef = chatref;
	}
	
	@Override
	public final void run() {
		if (chatRef != null && !chatRef.loaded && chatRef.messageAdapter != null)
		{
			wikiApplication.chatUserId = wikiApplication.facebookClient.getDisplayName();
			if (wikiApplication.chatUserId == null)
				wikiApplication.chatUserId = wikiApplication.facebookClient.getUsername();
			String userPicUrl = wikiApplication.facebookClient.getPictureUrl();
			String chatParams = "Command=Wiki2_SaveChatSettings&sid=" + wikiApplication.siteId + "&sn=" + wikiApplication.subscriptionId + "&l=" + wikiApplication.language + 
					"&top=" + DateUtil.encode(chat.dataSource) + "&uid=" + DateUtil.encode(wikiApplication.chatUserId.trim()) + "&pmsg=" + DateUtil.encode(wikiApplication.chatProfileMessage.trim()) + 
					"&upic=" + DateUtil.encode(userPicUrl.trim()) + "&udis=" + DateUtil.encode(wikiApplication.chatUserId.trim()) + "&fb=1";			
			
			final int timeoutMs = 60000;
			// Waits up to 60 seconds and passes 4 as the request's last argument.
			chat.currentRequest = HttpRequestThread.fetch(chatRef, chatRef, wikiApplication.baseUrlWithQuery, chatParams, true, false, timeoutMs, 4);
		}
	}
}
