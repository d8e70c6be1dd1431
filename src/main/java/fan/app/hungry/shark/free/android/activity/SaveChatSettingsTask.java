/*
 * Sends the user's chat settings to the server as one request. It runs only when chatRef exists,
 * is not yet loaded and has a message adapter. The user id is the session id, or the session token
 * when no id exists, and is sent as both uid and udis. The reply goes to chatRef as callback,
 * while chat supplies topMessageId and stores the returned Request.
 */
package fan.app.hungry.shark.free.android.activity;

import fan.app.hungry.shark.free.android.wikiApplication;
import fan.app.hungry.shark.free.android.network.Request;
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
			wikiApplication.chatUserId = wikiApplication.sessionCache.getSessionId();
			if (wikiApplication.chatUserId == null)
				wikiApplication.chatUserId = wikiApplication.sessionCache.getSessionToken();
			String userPicUrl = wikiApplication.sessionCache.getPictureUrl();
			String chatParams = "Command=Wiki2_SaveChatSettings&sid=" + wikiApplication.siteId + "&sn=" + wikiApplication.subscriptionId + "&l=" + wikiApplication.languageId + 
					"&top=" + DateUtil.encodeValue(chat.topMessageId) + "&uid=" + DateUtil.encodeValue(wikiApplication.chatUserId.trim()) + "&pmsg=" + DateUtil.encodeValue(wikiApplication.chatProfileMessage.trim()) + 
					"&upic=" + DateUtil.encodeValue(userPicUrl.trim()) + "&udis=" + DateUtil.encodeValue(wikiApplication.chatUserId.trim()) + "&fb=1";			
			
			final int timeoutMs = 60000;
			// Waits up to 60 seconds and passes 4 as the request's last argument.
			chat.currentRequest = Request.send(chatRef, chatRef, wikiApplication.baseUrlWithQuery, chatParams, true, false, timeoutMs, 4);
		}
	}
}
