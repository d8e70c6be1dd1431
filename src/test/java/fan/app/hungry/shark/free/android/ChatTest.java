/*
 * Drives the chat screen, its preferences screen, the profile popup and FacebookHelper through
 * Robolectric, with shared state kept in wikiApplication and cleared by reset() before each test.
 * Every step that can start network work is followed by waiting until
 * HttpRequestThread.getThreads() is empty, so later assertions see the finished replies and not a
 * half-loaded screen. The small helpers open a chat for a topic, type and send, and read the
 * status line or the latest alert dialog. Tests then check the message adapter's items, toasts,
 * started intents and the saved preferences or session.
 */
package fan.app.hungry.shark.free.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.preference.EditTextPreference;
import android.preference.PreferenceManager;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import fan.app.hungry.shark.free.android.activity.wiki_Chat;
import fan.app.hungry.shark.free.android.activity.wiki_Chat_Preferences;
import fan.app.hungry.shark.free.android.activity.wiki_Chat_ProfilePopup;
import fan.app.hungry.shark.free.android.database.IgnoreItem;
import fan.app.hungry.shark.free.android.facebook.FacebookHelper;
import fan.app.hungry.shark.free.android.facebook.UserInfoListener;
import fan.app.hungry.shark.free.android.model.SavedItem;
import fan.app.hungry.shark.free.android.network.HttpRequestThread;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** Chat, its preferences and profile popup, and the Facebook helper, against the server stand-in. */
public class ChatTest extends AppTest {
	/**
	 * Counter mixed with System.nanoTime() into chat topics, so each run writes to a fresh topic
	 * and counts of stored messages start from zero.
	 */
	private static int topics = 0;

	/**
	 * Runs before every test so no login, chat name, profile message, rate-limit flag or cached
	 * chat adapter carries over from an earlier test.
	 */
	@Before
	public void reset() {
		wikiApplication.facebookClient = null;
		// Cached adapters are dropped so openChat builds a new one and loads from the server
		// instead of reusing another test's messages.
		wikiApplication.chatAdapters.clear();
		wikiApplication.chatUserId = null;
		wikiApplication.chatProfileMessage = "";
		wikiApplication.useFacebookPersona = false;
		wikiApplication.facebookRateLimited = false;
	}

	/**
	 * Passes the topic as the "hardCodedData" extra, including null, and runs the activity through
	 * create, start and resume before waiting for its first load to finish.
	 */
	private static wiki_Chat openChat(String topic) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), wiki_Chat.class).putExtra("hardCodedData", topic);
		wiki_Chat chat = Robolectric.buildActivity(wiki_Chat.class, intent).setup().get();
		assertTrue(waitFor(() -> HttpRequestThread.getThreads().isEmpty()));
		return chat;
	}

	/**
	 * Does not assert on the wait, so a send that starts no request returns at once and the caller
	 * checks the dialog or toast instead.
	 */
	private static void send(wiki_Chat chat, String text) {
		((EditText) chat.findViewById(R.id.message_input)).setText(text);
		chat.findViewById(R.id.send_button).performClick();
		waitFor(() -> HttpRequestThread.getThreads().isEmpty());
	}

	private static String status(Activity a) {
		return ((TextView) a.findViewById(R.id.status_text)).getText().toString();
	}

	/**
	 * Reads the message of the most recently created alert dialog, so an assertion refers to
	 * whichever dialog came last.
	 */
	private static String dialogText() {
		return shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString();
	}

	/**
	 * which is a button constant such as AlertDialog.BUTTON_POSITIVE; the wait covers requests the
	 * click starts.
	 */
	private static void clickDialog(int which) {
		ShadowAlertDialog.getLatestAlertDialog().getButton(which).performClick();
		waitFor(() -> HttpRequestThread.getThreads().isEmpty());
	}

	// ---- chat

	@Test
	public void chatLoadsTopicAndSends() {
		// First call gives "topic1" followed by the nanosecond clock, a topic no earlier run has
		// used.
		String topic = "topic" + (++topics) + System.nanoTime();
		wikiApplication.chatUserId = "Finn";
		wiki_Chat chat = openChat(topic);
		assertEquals("Messages loaded.", status(chat));
		send(chat, "first");
		send(chat, "second");
		// A successful send empties the input field.
		assertEquals("", ((EditText) chat.findViewById(R.id.message_input)).getText().toString());
		assertEquals("second", chat.messageAdapter.items.lastElement().title);

		// Without clearing, the second openChat would get the cached adapter back; clearing proves
		// the two messages were stored on the server.
		wikiApplication.chatAdapters.clear();
		wiki_Chat again = openChat(topic);
		assertEquals(2, again.messageAdapter.items.size());
		assertEquals("first", again.messageAdapter.items.get(0).title);
		// The sender's name stored with each message is the chatUserId set above.
		assertEquals("Finn", again.messageAdapter.items.get(1).userName);

		// Enter sends once: on the key going down, not again on its way up
		EditText input = (EditText) again.findViewById(R.id.message_input);
		input.setText("third");
		// The down event is consumed and starts the send; the up event returns false and must not
		// send a second copy.
		assertTrue(again.onKey(input, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		assertFalse(again.onKey(input, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_ENTER)));
		// Waiting on the item count as well as the thread list covers the moment before the send's
		// thread has started, when the list is already empty.
		assertTrue(waitFor(() -> HttpRequestThread.getThreads().isEmpty() && again.messageAdapter.items.size() > 2));
		assertEquals(3, again.messageAdapter.items.size());
	}

	@Test
	public void chatRefusesEmptyMessage() {
		wikiApplication.chatUserId = "Finn";
		wiki_Chat chat = openChat("quiet");
		EditText input = (EditText) chat.findViewById(R.id.message_input);
		// With empty input the key is not consumed and a toast explains why.
		assertFalse(chat.onKey(input, KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER)));
		assertEquals("Type a message first.", ShadowToast.getTextOfLatestToast());
		// Whitespace-only text counts as empty, and the same text appears as a dialog when the
		// send button is used.
		send(chat, "   ");
		assertEquals("Type a message first.", dialogText());
		// Neither refusal started a request.
		assertTrue(HttpRequestThread.getThreads().isEmpty());
	}

	@Test
	public void chatServerRefusalIsShown() {
		wikiApplication.chatUserId = "Finn";
		// A null topic passes the local checks, so the refusal comes from the server and is shown
		// in the status line.
		wiki_Chat chat = openChat(null);
		send(chat, "hello");
		assertEquals("A chat topic is needed:top", status(chat));
	}

	@Test
	public void chatWithoutUserNameOpensPreferences() {
		// reset() left chatUserId null, so the send is refused locally.
		wiki_Chat chat = openChat("nameless");
		send(chat, "hello");
		assertEquals("Choose a chat name before you send a message.", dialogText());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		Intent next = shadowOf(chat).getNextStartedActivity();
		assertEquals(wiki_Chat_Preferences.class.getName(), next.getComponent().getClassName());
		// The preferences screen is told by the "createUserName" extra to open straight into the
		// name editor.
		assertTrue(next.getBooleanExtra("createUserName", false));
		// the chat name's editor is the one that opens
		wiki_Chat_Preferences prefs = Robolectric.buildActivity(wiki_Chat_Preferences.class, next).setup().get();
		// Only the chat name's editor has a dialog; the profile message's editor was never opened,
		// so its getDialog() is null.
		android.app.Dialog name = ((EditTextPreference) prefs.findPreference("chat_user_id")).getDialog();
		assertTrue(name != null && name.isShowing());
		assertNull(((EditTextPreference) prefs.findPreference("chat_prof_msg")).getDialog());
	}

	@Test
	public void chatWithFacebookPersonaLogsInAndSavesSettings() {
		String topic = "fb" + System.nanoTime();
		// The Facebook persona is on but no name is set, so sending first asks for a login.
		wikiApplication.useFacebookPersona = true;
		wikiApplication.chatProfileMessage = "Fin up";
		wiki_Chat chat = openChat(topic);
		send(chat, "hello");
		assertEquals("Log in with Facebook to chat under your Facebook name.", dialogText());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// The login sets chatUserId to the name the Facebook login reports, then the settings are
		// saved by a further request.
		assertTrue(waitFor(() -> "Sam Shark".equals(wikiApplication.chatUserId) && HttpRequestThread.getThreads().isEmpty()));
		// the saved profile message comes back with the next message (request 4 reached the server)
		send(chat, "hello");
		SavedItem row = chat.messageAdapter.items.lastElement();
		assertEquals("Sam Shark", row.userName);
		assertEquals("Fin up", row.author);
		assertTrue(row.url.startsWith("http://"));
	}

	/**
	 * Native graphics let the avatar bytes decode into a real Bitmap.
	 */
	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void facebookUsersAvatarShowsInTheRowAndTheProfile() {
		wikiApplication.useFacebookPersona = true;
		wiki_Chat chat = openChat("avatar" + System.nanoTime());
		send(chat, "hello");
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertTrue(waitFor(() -> "Sam Shark".equals(wikiApplication.chatUserId) && HttpRequestThread.getThreads().isEmpty()));
		send(chat, "hello");
		SavedItem item = chat.messageAdapter.items.lastElement();
		int position = chat.messageAdapter.items.size() - 1;
		// The first getView starts the avatar request; the row is rebuilt once item.thumbnail is
		// set.
		chat.messageAdapter.getView(position, null, chat.messageList);
		assertTrue(waitFor(() -> item.thumbnail != null));
		ImageView avatar = (ImageView) chat.messageAdapter.getView(position, null, chat.messageList).findViewById(R.id.avatar);
		// The row shows the very Bitmap object stored on the item, not a copy.
		assertSame(item.thumbnail, ((BitmapDrawable) avatar.getDrawable()).getBitmap());

		// A tap on the avatar starts the profile popup with this user's details.
		chat.userClickHandler(avatar);
		Intent profile = shadowOf(chat).getNextStartedActivity();
		wiki_Chat_ProfilePopup popup = Robolectric.buildActivity(wiki_Chat_ProfilePopup.class, profile).setup().get();
		ImageView picture = (ImageView) popup.findViewById(R.id.avatarView);
		// The popup's picture is a LayerDrawable whose first layer becomes a BitmapDrawable once
		// its own download finishes.
		assertTrue(waitFor(() -> picture.getDrawable() instanceof LayerDrawable
				&& ((LayerDrawable) picture.getDrawable()).getDrawable(0) instanceof BitmapDrawable));
	}

	// ---- preferences

	private static wiki_Chat_Preferences openPreferences(boolean facebook, String name, String message) {
		// commit() writes synchronously, so the preferences screen reads these values when it is
		// created.
		PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
				.putBoolean("use_facebook_persona", facebook).putString("chat_user_id", name)
				.putString("chat_prof_msg", message).commit();
		return Robolectric.buildActivity(wiki_Chat_Preferences.class).setup().get();
	}

	/**
	 * The wait lets the save request and its reply finish before the test checks the result.
	 */
	private static void save(wiki_Chat_Preferences prefs) {
		((Button) prefs.findViewById(R.id.saveButton)).performClick();
		waitFor(() -> HttpRequestThread.getThreads().isEmpty());
	}

	@Test
	public void preferencesSaveNameAndMessage() {
		wiki_Chat_Preferences prefs = openPreferences(false, "Bruce", "Fish are friends");
		save(prefs);
		assertTrue(prefs.isFinishing());
		assertEquals("Bruce", wikiApplication.chatUserId);
		assertEquals("Fish are friends", wikiApplication.chatProfileMessage);
	}

	@Test
	public void preferencesChecksSendNothing() {
		// Each case is name, profile message and expected dialog: four lines are too many, a line
		// break in the name is refused, and a 27-character name is over the length limit.
		String[][] cases = { { "Bruce", "a\nb\nc\nd", "The profile message has too many lines." },
				{ "Bru\nce", "hi", "The chat name cannot contain a line break." },
				{ "Bruce the great white shark", "hi", "The chat name is too long." } };
		for (String[] c : cases) {
			wiki_Chat_Preferences prefs = openPreferences(false, c[0], c[1]);
			((Button) prefs.findViewById(R.id.saveButton)).performClick();
			// The checks run before any request starts, so no wait is needed.
			assertTrue(HttpRequestThread.getThreads().isEmpty());
			assertEquals(c[2], dialogText());
			// A refused save keeps the screen open for correction.
			assertFalse(prefs.isFinishing());
		}
	}

	@Test
	public void preferencesShowServerRefusal() {
		// A blank name passes the local checks; the server's refusal arrives later as a dialog,
		// hence the wait.
		wiki_Chat_Preferences prefs = openPreferences(false, "   ", "hi");
		save(prefs);
		assertTrue(waitFor(() -> "A user name is needed".equals(dialogText())));
		assertFalse(prefs.isFinishing());
	}

	@Test
	public void preferencesFacebookPersonaLogsInFirst() {
		wiki_Chat_Preferences prefs = openPreferences(true, null, "Chomp");
		// The helper is bound to the preferences activity so its login can run from that screen.
		wikiApplication.facebookClient = new FacebookHelper(prefs);
		save(prefs);
		// Saving with the persona on logs in first, takes the name from Facebook, then saves and
		// closes.
		assertTrue(waitFor(() -> prefs.isFinishing()));
		assertEquals("Sam Shark", wikiApplication.chatUserId);
	}

	// ---- profile popup

	private static wiki_Chat_ProfilePopup openProfile(String user) {
		// The profile message is empty and the picture address is not expected to load.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), wiki_Chat_ProfilePopup.class)
				.putExtra("Username", user).putExtra("ProfMsg", "").putExtra("ProfPicURL", "http://avatars.example/none.png");
		return Robolectric.buildActivity(wiki_Chat_ProfilePopup.class, intent).setup().get();
	}

	@Test
	public void profileIgnoreRoundTrip() {
		wiki_Chat_ProfilePopup popup = openProfile("Anchor");
		// With an empty ProfMsg extra the message view shows "Hello!" in quotes.
		assertEquals("\"Hello!\"", ((TextView) popup.findViewById(R.id.messageView)).getText().toString());
		popup.findViewById(R.id.actionButton).performClick();
		assertEquals("Hide all messages from Anchor?", dialogText());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		// getIgnoreItem returns the stored user id while that user is ignored and null after
		// unignoring.
		assertEquals("Anchor", IgnoreItem.getIgnoreItem("Anchor"));
		assertTrue(popup.isFinishing());

		// the chat row of that user shows <ignored>
		wiki_Chat chat = openChat("ignores");
		// A row added straight to the adapter needs no request, so getView(0) shows this user at
		// once.
		SavedItem item = new SavedItem();
		item.title = "hi";
		item.url = "";
		item.userName = "Anchor";
		chat.messageAdapter.items.add(item);
		android.view.View row = chat.messageAdapter.getView(0, null, chat.messageList);
		assertEquals("<ignored>", ((TextView) row.findViewById(R.id.user_name)).getText().toString());

		// A new popup for an ignored user labels its button "Unignore" and the same button undoes
		// the ignore.
		popup = openProfile("Anchor");
		assertEquals("Unignore", ((Button) popup.findViewById(R.id.actionButton)).getText().toString());
		popup.findViewById(R.id.actionButton).performClick();
		assertEquals("Show messages from Anchor again?", dialogText());
		clickDialog(AlertDialog.BUTTON_POSITIVE);
		assertNull(IgnoreItem.getIgnoreItem("Anchor"));

		// a name is shown as written, whatever signs it holds
		openProfile("Cash $1 \\o/").findViewById(R.id.actionButton).performClick();
		assertEquals("Hide all messages from Cash $1 \\o/?", dialogText());
	}

	// ---- Facebook

	private static FacebookHelper helper(Activity activity) {
		// Stores the new helper as the shared facebookClient and returns that same object.
		return wikiApplication.facebookClient = new FacebookHelper(activity);
	}

	@Test
	public void facebookShareFallsBackToDialogWhenRateLimited() {
		wiki_Chat chat = openChat("fbshare");
		FacebookHelper fb = helper(chat);
		fb.login(chat, null);
		waitFor(() -> fb.getUserId() != null);
		// At most four shares, stopping as soon as the server has rate-limited the helper; the
		// assertion below needs the limit to come within those four.
		for (int i = 0; i < 4 && !wikiApplication.facebookRateLimited; i++) {
			fb.shareArticleInstantly(chat, "Great white shark", null);
			waitFor(() -> HttpRequestThread.getThreads().isEmpty());
		}
		assertTrue(wikiApplication.facebookRateLimited);
		// Once rate-limited, the share falls back to the feed dialog, which reports "Status
		// posted.".
		assertTrue(waitFor(() -> "Status posted.".equals(ShadowToast.getTextOfLatestToast())));
	}

	@Test
	public void facebookShareWithoutSessionLogsInFirst() {
		wiki_Chat chat = openChat("fbnews");
		FacebookHelper fb = helper(chat);
		// Sharing without a session logs in first and then posts; either toast is accepted because
		// the post may go directly or through the rate-limited fallback.
		fb.shareNewsInstantly(chat, "Shark week", null, "http://news.example/shark-week");
		assertTrue(waitFor(() -> fb.getUserId() != null && HttpRequestThread.getThreads().isEmpty()
				&& ("Posted to your wall.".equals(ShadowToast.getTextOfLatestToast())
						|| "Status posted.".equals(ShadowToast.getTextOfLatestToast()))));
	}

	@Test
	public void facebookUserDataThatIsNotJsonIsReportedAndDropsThePendingAction() throws Exception {
		wiki_Chat chat = openChat("fbjson");
		FacebookHelper fb = helper(chat);
		// Arrays let the lambdas record results, since captured locals must be effectively final.
		boolean[] ran = { false };
		fb.login(chat, () -> ran[0] = true);
		// the library answers on a request thread of its own
		Throwable[] thrown = { null };
		// The uncaught-exception handler records anything that escapes onComplete on that thread,
		// and join waits for it to end before the check.
		Thread reply = new Thread(() -> new UserInfoListener(fb).onComplete("<html>busy</html>"));
		reply.setUncaughtExceptionHandler((t, e) -> thrown[0] = e);
		reply.start();
		reply.join();
		assertNull(thrown[0]);
		// The login still yields a user id, the bad reply is reported by toast, and the action
		// handed to login is not run.
		assertTrue(waitFor(() -> fb.getUserId() != null && ShadowToast.showedToast("jsonObject==null")));
		assertFalse(ran[0]);
	}

	@Test
	public void facebookLogoutClearsSession() throws Exception {
		wiki_Chat chat = openChat("fblogout");
		FacebookHelper first = helper(chat);
		first.login(chat, null);
		waitFor(() -> first.getUserId() != null);
		// The short sleep makes the second login's time differ from the first's.
		Thread.sleep(5);
		// a newer login elsewhere replaces this one: the server refuses the old token's share
		FacebookHelper second = helper(chat);
		second.login(chat, null);
		waitFor(() -> second.getUserId() != null);
		second.shareVideoInstantly(chat, "Jaws", null, "http://www.youtube.com/e/x");
		waitFor(() -> HttpRequestThread.getThreads().isEmpty());
		// Clearing the flag sends the old helper's share to the server instead of the feed dialog
		// fallback, so the server can refuse the old token.
		wikiApplication.facebookRateLimited = false;
		first.shareVideoInstantly(chat, "Jaws", null, "http://www.youtube.com/e/x");
		assertTrue(waitFor(() -> "Logged out.".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(first.getUserId());
		// Logout also removes the stored access token from the "facebook-session" preferences.
		assertNull(chat.getSharedPreferences("facebook-session", 0).getString("access_token", null));
	}
}
