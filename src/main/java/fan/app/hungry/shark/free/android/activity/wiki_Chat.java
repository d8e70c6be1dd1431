/*
 * Runs a chat screen for the current site. It loads messages from the server into a list, sends
 * typed messages, and acts on the results of screens it starts. The message adapter is stored in
 * wikiApplication.chatAdapters under dataSource, so a reopened screen reuses messages that are
 * already loaded. Requests go out through HttpRequestThread.fetch with this activity as callback,
 * and onRequestDone picks a reply handler by request id. A successful send starts a refetch that
 * asks for messages after the newest loaded id and appends them to the list.
 */
package fan.app.hungry.shark.free.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import fan.app.hungry.shark.free.android.wikiApplication;
import fan.app.hungry.shark.free.android.adapter.ChatMsgListAdapter;
import fan.app.hungry.shark.free.android.model.SavedItem;
import fan.app.hungry.shark.free.android.network.HttpRequestThread;
import fan.app.hungry.shark.free.android.network.ProgressCallback;
import fan.app.hungry.shark.free.android.util.DateUtil;

import java.io.DataInputStream;

import fan.app.hungry.shark.free.android.R;

public class wiki_Chat extends _wiki_BonfireListActivity implements View.OnClickListener,
		View.OnKeyListener, ProgressCallback {

	public ListView messageList;
	public ChatMsgListAdapter messageAdapter;
	EditText messageInput;
	Button sendButton;
	ImageView logoView;
	TextView statusView;

	public String messageText;
	LinearLayout emptyView2;
	int serverTop;
	int lastPage = -99;
	public int chatPage = 1;
	boolean loaded = false;
	/**
	 * Static, so the dialog shown after the login result in onActivityResult can be cancelled when
	 * the settings-save reply (request id 4) arrives.
	 */
	public static AlertDialog confirmDialog;
	
	View pendingClickView=null;

	/**
	 * Holds only the most recent request; each fetch or send replaces it.
	 */
	HttpRequestThread currentRequest;

	@Override
	public final void setStatusText(String text) {
		statusView.setText(text);
	}

	@Override
	final String getTitleText() {
		// Large sites use the fixed chat title; others show the site name.
		if (wikiApplication.isLargeSite) {
			return getString(R.string.chat_title);
		}
		return wikiApplication.getSiteName();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		messageAdapter.isLoading = hasFocus;
	}

	@Override
	protected void onActivityResult(final int requestCode, final int resultCode,
			final Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data != null) {
			data.getExtras();
		}
		switch (requestCode) {
		// Shows the confirmation only when the login flow was not cancelled, then always hands the
		// result to the FacebookHelper.
		case 5:
			AlertDialog.Builder alertbox= new AlertDialog.Builder(this);
	         alertbox.setMessage(R.string.facebook_auth_message).setCancelable(true)
	         .setNegativeButton(R.string.dismiss, new ChatDismissClickListener(this));  
	         if(resultCode != RESULT_CANCELED) {
	        	 confirmDialog=alertbox.create();
	        		 confirmDialog.show();
	        	 }            
			wikiApplication.facebookClient.onActivityResult(requestCode,
					resultCode, data);
			break;

		// On OK the agreement is recorded in the application before any queued click is replayed.
		case 50:
			// If we have a button click queued up, fire the click.
			if (resultCode == RESULT_OK) {
				((wikiApplication) this.getApplication()).markEulaAgreed();
				if (pendingClickView != null) {
					onClick(pendingClickView);
				}
			}
			break;

		// Whatever the result code, the cached site entries are cleared and application state is
		// reloaded before the main menu opens.
		case 2:
			wikiApplication.siteEntries = null;
			wikiApplication.reload(this, true);
			wikiApplication.openMainMenu(this);
			break;
		// Comes back from the profile popup started by userClickHandler; on OK the list is
		// redrawn.
		case 52:
			if (resultCode == RESULT_OK) {
				messageAdapter.notifyDataSetChanged();
			}
			break;
		}
	}

	@Override
	public void onClick(View v) {
		if (v == sendButton) {
			sendChatMessage();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.chat);
		logoView = (ImageView) findViewById(R.id.logo);
		messageInput = (EditText) findViewById(R.id.message_input);
		sendButton = (Button) findViewById(R.id.send_button);
		statusView = (TextView) findViewById(R.id.status_text);
		logoView.setVisibility(View.GONE);
		logoView.setAlpha(127);

		// set up listview
		messageList = getListView();
		messageList.setDividerHeight(1);
		messageList.setEmptyView(emptyView2);

		if (messageInput != null) {
			messageInput.setOnKeyListener(this);
		}

		((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(messageInput.getApplicationWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

		if (sendButton != null) {
			sendButton.setOnClickListener(this);
		}

		messageList.setVerticalScrollBarEnabled(false);
		// An adapter is created only when none is stored for this dataSource, so messages loaded
		// by an earlier instance of this screen survive.
		messageAdapter = wikiApplication.chatAdapters.get(dataSource);
		if (messageAdapter == null) {
			messageAdapter = new ChatMsgListAdapter(this);
			wikiApplication.chatAdapters.put(dataSource, messageAdapter);
		} 
		messageList.setAdapter(messageAdapter);
		// The same adapter also listens for list scrolling and for logo clicks.
		messageList.setOnScrollListener(messageAdapter);

		logoView.setOnClickListener(messageAdapter);

	}

	@Override
	public boolean onKey(View v, int keyCode, KeyEvent event) {
		// Only Enter going down in the message field is handled, so one press sends once; returning
		// false for empty text lets the key event pass on.
		if ((v == messageInput) && (keyCode == KeyEvent.KEYCODE_ENTER)
				&& event.getAction() == KeyEvent.ACTION_DOWN) {
			if (messageInput.getText() == null
					|| messageInput.getText().toString().length() == 0) {
				Toast.makeText(this, getString(R.string.empty_message), Toast.LENGTH_SHORT)
						.show();
				return false;
			} else {
				sendChatMessage();
				return true;
			}
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(final Menu menu) {
		super.onCreateOptionsMenu(menu);
		MenuInflater inflater = getMenuInflater();
		inflater.inflate(R.menu.chat, menu);
		
		return true;

	}

	@Override
	public boolean onOptionsItemSelected(final MenuItem item) {
		// Refresh returns true without calling super; preferences and every other item fall
		// through to the superclass handler.
		if (item.getItemId() ==  R.id.menu_preferences) {
			startActivity(new Intent(wiki_Chat.this,
					wiki_Chat_Preferences.class));
		} else if(item.getItemId() ==  R.id.menu_refresh) {
			fetchMessages();
			return true;
		} else
			wikiApplication.handleMenuItem(this, item);
		return super.onOptionsItemSelected(item);

	}

	@Override
	public void onResume() {
		super.onResume();
		messageList.setStackFromBottom(true);
		((InputMethodManager) this.getSystemService(INPUT_METHOD_SERVICE))
				.hideSoftInputFromWindow(messageInput.getWindowToken(),
						InputMethodManager.HIDE_NOT_ALWAYS);

		// The first load runs only when the shared adapter is empty. Here omid is therefore sent
		// as -99 and 100 is sent as bs; with cached messages no request is made.
		long latestDate = -99;
		int bigger = messageAdapter.items.size();
		if (bigger > 0) {
			latestDate = messageAdapter.items.get(bigger - 1).id;
		}
		if (bigger == 0) {
			String dataString = ("Command=Wiki2_GetChatMsgs" + "&si="
					+ wikiApplication.siteId + "&top=" + dataSource
					+ "&l=" + wikiApplication.language + "&bs="
					+ 100 + "&omid=" + latestDate);

			currentRequest = HttpRequestThread
					.fetch(this, this,
							wikiApplication.baseUrlWithQuery,
							dataString, true, false, 45000, 1L);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

	}

	@Override
	protected void onPause() {
		super.onPause();

	}

	@Override
	protected Dialog onCreateDialog(int id) {

		return null;
	}

	@Override
	protected void onPrepareDialog(int id, final Dialog dialog) {

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	public void userClickHandler(View view) {
		// The tag must be the Integer list position of the row. The local messageText hides the
		// field, which stays unchanged. The item's author goes out as ProfMsg and its url as
		// ProfPicURL.
		int position = (Integer) view.getTag();
		String user = ((SavedItem) messageAdapter.getItem(position)).userName;
		String messageText = ((SavedItem) messageAdapter.getItem(position)).author;
		String profListPicURL = ((SavedItem) messageAdapter.getItem(position)).url;
		Intent intent = new Intent(this, wiki_Chat_ProfilePopup.class);
		intent.putExtra("Username", user);
		intent.putExtra("ProfMsg", messageText);
		intent.putExtra("ProfPicURL", profListPicURL);
		// Request code 52 makes onActivityResult redraw the list when the popup returns OK.
		startActivityForResult(intent, 52);
	}

	@Override
	public final int getLayoutResId() {
		return R.layout.chat;
	}

	@Override
	public final void onRequestDone(HttpRequestThread request) {
		Exception ex = null;
		DataInputStream result = request.getResultStream();
		// Without a result stream the status is treated as 2.
		int resultCode = 2;
		if (result != null)
			resultCode = request.getStatus();
		long requestId = request.getRequestId();
		try {
			// Request ids match the last argument passed to HttpRequestThread.fetch: 1 fetches
			// messages, 2 sends one, 4 saves the settings after a Facebook login.
			if (requestId == 1) {
				switch (resultCode) {
				case 4:
					byte dis = result.readByte();
					switch (dis) {
					case 0:
						// A fetch reply holds a count, that many SavedItem records, then an int
						// kept in serverTop. Items are appended after those already held, and
						// selecting index size scrolls to the end.
						int length = result.readInt();

						for (int i = 0; i < length; i++) {
							SavedItem savedItem = new SavedItem();
							savedItem.readFrom(result);
							messageAdapter.items.add(savedItem);
						}
						serverTop = result.readInt();
						messageAdapter.notifyDataSetChanged();
						messageList.setSelection(messageAdapter.items
								.size());
						statusView
								.setText(getString(R.string.messages_loaded));
						break;
					case 9:
						// Status byte 9 carries two UTF strings shown as auth:error; any other
						// byte is shown as a failure number.
						String auth = result.readUTF();
						String error = result.readUTF();
						statusView.setText(auth + ":" + error);
						break;
					default:
						statusView.setText("Failed with status="
								+ dis);
						break;

					}

					break;
				}
			} else if (requestId == 2) {
				switch (resultCode) {
				case 4:
					byte dis = result.readByte();
					switch (dis) {
					case 0:
						statusView
								.setText(getString(R.string.message_sent));
						// After a successful send the input is cleared, and a refetch brings in
						// the new message from after the newest loaded id.
						messageInput.setText("");
						fetchMessages();

						break;
					case 9:
						String auth = result.readUTF();
						String error = result.readUTF();
						statusView.setText(auth + ":" + error);
						break;
					default:
						statusView.setText("Failed with status="
								+ dis);
						break;

					}

					break;
				}
			} else if (requestId == 4) {
				switch (resultCode) {
				case 4:
					byte dis = result.readByte();
					switch (dis) {
					case 0:
						break;
					case 9:
						String auth = result.readUTF();
						String error = result.readUTF();
						statusView.setText(auth + ":" + error);
						break;
					default:
						statusView.setText("Failed with status="
								+ dis);
						break;

					}

					break;
				}
				// The dialog from request code 5 is cancelled once the save reply arrives, for any
				// result code.
				if (confirmDialog != null)
					confirmDialog.cancel();
			}
		} catch (Exception ex2) {
			// Any exception while reading, such as a reply shorter than the layout above, is
			// caught here, and its text replaces the status line.
			ex = ex2;
		}

		if (ex != null) {
			ex.printStackTrace();
			statusView.setText(ex.toString());
		}
	}

	@Override
	public final void onProgress(HttpRequestThread request,
			int progress) {
		// Only message fetches show progress. The value is multiplied by 100, so 37 becomes 3700;
		// Activity.setProgress uses a 0 to 10000 scale.
		if (request.getRequestId() == 1)
			setProgress(progress * 100);

	}

	private void fetchMessages() {
		// Asks for messages after the newest held id, or -99 when the list is empty, in a batch of
		// at least 100. With 30 items held num is 100; with 250 held it is 250.
		int bigger = messageAdapter.items.size();
		long keyToStart = -99;
		if (bigger > 0) {
			keyToStart = messageAdapter.items.get(bigger - 1).id;
		}
		int num = bigger;
		if (num < 100) {
			num = 100;
		}
		String dataString = ("Command=Wiki2_GetChatMsgs" + "&si="
				+ wikiApplication.siteId + "&top=" + dataSource
				+ "&l=" + wikiApplication.language + "&bs=" + num
				+ "&omid=" + keyToStart);
		currentRequest = HttpRequestThread
				.fetch(this, this,
						wikiApplication.baseUrlWithQuery, dataString,
						true, false, 45000, 1);
	}
	
	public final void openChatPreferences(boolean createUserName) {
		Intent intent = new Intent(this, wiki_Chat_Preferences.class);
		intent.putExtra("createUserName", createUserName);
		startActivity(intent);
	}

	private void sendChatMessage() {

		// The field is set before validation, so it keeps even blank text.
		messageText = messageInput.getText().toString();

		// Unlike onKey, whitespace-only text counts as empty here, and the dialog cannot be
		// dismissed with back.
		if (messageInput.getText() == null
				|| messageInput.getText().toString().trim().length() == 0) {
			AlertDialog.Builder builder = new AlertDialog.Builder(
					wiki_Chat.this);
			builder.setMessage(getString(R.string.empty_message))
					.setCancelable(false)
					.setPositiveButton(R.string.ok,
							new ChatDismissClickListener(this));
			AlertDialog alert = builder.create();
			alert.show();

		} else {
			if (wikiApplication.useFacebookPersona) {

				// In persona mode without a user id, a login prompt is shown and the method
				// returns before the keyboard is hidden. Its positive button runs a
				// SaveChatSettingsTask through ChatRunnableClickListener.
				if (wikiApplication.facebookClient.getUserId() == null) {
					AlertDialog.Builder fbdialogbox = new AlertDialog.Builder(
							this);

					String prompt = getString(R.string.facebook_login_prompt);
					final SaveChatSettingsTask fbdialogListener = new SaveChatSettingsTask(this, this);
					fbdialogbox
							.setMessage(prompt)
							.setCancelable(false)
							.setPositiveButton(R.string.login,
									new ChatRunnableClickListener(this, this, fbdialogListener))
							.setNegativeButton(R.string.cancel,
									new ChatCancelClickListener(this));
					fbdialogbox.create().show();
					return;
				} else {
					// The chat name comes from the persona display name, falling back to its
					// username.
					wikiApplication.chatUserId = wikiApplication.facebookClient.getDisplayName();
					if (wikiApplication.chatUserId == null) {
						wikiApplication.chatUserId = wikiApplication.facebookClient.getUsername();
					}
				}
			}

			// A missing or blank chat name blocks sending, and the dialog's OK button uses
			// ChatEnableClickListener.
			if (wikiApplication.chatUserId == null
					|| wikiApplication.chatUserId.trim().length() <= 0) {
				AlertDialog.Builder fbdialogbox = new AlertDialog.Builder(
						this);

				String prompt = getString(R.string.chat_username_required);

				fbdialogbox
						.setMessage(prompt)
						.setCancelable(false)
						.setPositiveButton(R.string.ok,
								new ChatEnableClickListener(this));

				fbdialogbox.create().show();

			} else {
				// The topic, user id and message go through DateUtil.encode, and the message is
				// trimmed before encoding.
				String dataString = "Command=Wiki2_SendChatMsg"
						+ ("&sid=" + wikiApplication.siteId)
						+ "&top="
						+ DateUtil
								.encode(dataSource)
						+ "&l="
						+ wikiApplication.language
						+ "&uid="
						+ DateUtil
								.encode(wikiApplication.chatUserId)
						+ ("&m=" + DateUtil
								.encode(messageText.trim()));
				
				// With a logged-in persona the request adds fb=1, the picture url and a display
				// name that falls back to the username; otherwise udis repeats chatUserId.
				if (wikiApplication.useFacebookPersona && wikiApplication.facebookClient.getUserId() != null) {
					dataString = dataString + ("&fb=" + "1");
					dataString = dataString + ("&upic=" + DateUtil.encode(wikiApplication.facebookClient.getPictureUrl()));
					dataString = dataString + ("&udis=");						
					if(wikiApplication.facebookClient.getDisplayName() != null)
						dataString = dataString + DateUtil.encode(wikiApplication.facebookClient.getDisplayName());
					else
						dataString = dataString + DateUtil.encode(wikiApplication.facebookClient.getUsername());
				} else {
					dataString = dataString + ("&udis="+ DateUtil.encode(wikiApplication.chatUserId));
				}
				
				// Request id 2 routes the reply to the send branch of onRequestDone.
				currentRequest  = HttpRequestThread.fetch(this,
						this, wikiApplication.baseUrlWithQuery,
						dataString, true, false, 45000, 2);

			}

			// The keyboard is hidden both after a send and after the missing-name dialog.
			InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
			inputManager
					.hideSoftInputFromWindow(
							messageInput.getWindowToken(),
							InputMethodManager.HIDE_NOT_ALWAYS);

		}
	}
}
