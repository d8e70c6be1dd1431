/*
 * Lets the user choose a chat identity, either the Facebook persona or a typed chat user id, plus
 * a profile message, and saves it when the save button or Back is pressed. onClick checks the
 * input, then does one of three things: sends the settings to the server through saveChatSettings,
 * starts a Facebook login, or stores the name in wikiApplication and finishes. onRequestDone reads
 * the server's reply to request id 1. A success code copies the preferences into wikiApplication
 * globals and sets finishPending. onActivityResult handles request code 5, shows a login dialog
 * and stores it in the static dialog field, which onRequestDone later cancels.
 */
package fan.app.hungry.shark.free.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceManager;
import android.preference.PreferenceScreen;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.Toast;

import fan.app.hungry.shark.free.android.R;
import fan.app.hungry.shark.free.android.network.HttpRequestThread;
import fan.app.hungry.shark.free.android.network.ProgressCallback;
import fan.app.hungry.shark.free.android.util.DateUtil;
import fan.app.hungry.shark.free.android.wikiApplication;

import java.io.DataInputStream;

public class wiki_Chat_Preferences
extends PreferenceActivity
implements SharedPreferences.OnSharedPreferenceChangeListener,
View.OnClickListener, ProgressCallback
{
	Button saveButton;
	public static AlertDialog dialog;
	/**
	 * Set to true only by a success byte in onRequestDone and set to false by failures there;
	 * while it is true, any click finishes the screen straight away.
	 */
	boolean finishPending = false;
	/**
	 * Holds the request started by saveChatSettings.
	 */
	HttpRequestThread pendingRequest;
	boolean hasPendingMessage = false;
	boolean hasPendingName = false;
	String pendingUserName = null;
	String pendingMessage = null;
	
	/**
	 * The dialog cannot be cancelled, so the user must press its OK button to close it.
	 */
	private void showErrorDialog(final String msg) {
		final AlertDialog.Builder builder  = new AlertDialog.Builder(this);
		builder.setMessage(msg).setCancelable(false).setPositiveButton(R.string.okLabel, new PreferencesDismissClickListener(this));
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Finishes with RESULT_OK and an Intent whose extras bundle is empty.
	 */
	private void finishWithResult() {
		final Bundle bundle = new Bundle();
		final Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		setResult(RESULT_OK, mIntent);
		finish();
	}
	
	public void onClick(View v) {
		if (finishPending) {
			finishWithResult();
		}
		
		if (v == saveButton) {
			final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
			final boolean useFacebookName = prefs.getBoolean("use_facebook_persona", true);
			String name = null;
			String imageUrl = null;
			if (useFacebookName) {
				if (wikiApplication.facebookClient.getUserId() != null) {
					// The Facebook name is preferred over the user name, and the same order is
					// used in onRequestDone and saveChatSettings.
					name = wikiApplication.facebookClient.getDisplayName();
					if (name == null) {
						name = wikiApplication.facebookClient.getUsername();
					}
					imageUrl = wikiApplication.facebookClient.getPictureUrl();
				}
			}
			else {
				name = prefs.getString("chat_user_id", null);
			}
			final String msg = prefs.getString("chat_prof_msg", "");	
			
			// String.split drops trailing empty strings, so "a\nb\nc\nd" gives 4 parts and is
			// rejected, while "a\nb\nc\n\n" gives 3 parts and passes.
			final String[] split = msg.split("\\n");
			if (split.length > 3) {
				showErrorDialog(getString(R.string.tooManyLinesMessage));						
			}
			else {
				if (name != null && name.indexOf("\n") != -1) {
					showErrorDialog(getString(R.string.newlineInNameMessage));						
				}
				else {
					// A name of 21 characters is rejected and one of 20 is accepted; a null name
					// skips all the name checks.
					if (name != null && name.length() > 20) {
						showErrorDialog(getString(R.string.nameTooLongMessage));						
					}
					else {
						// A non-null name goes to the server; the screen finishes later, when
						// onRequestDone reads the reply to request id 1.
						if (name != null) {
							saveChatSettings(name, msg, imageUrl);
						}
						else {
							// With the Facebook persona, a null name means either no login yet, so
							// login starts with a PreferencesSyncTask as callback, or a logged-in
							// client whose display name and username are both null, which finishes
							// without saving.
							if (useFacebookName) {
								final PreferencesSyncTask loginTask = new PreferencesSyncTask(this, name, msg, this);
								if (wikiApplication.facebookClient.getUserId() == null) {
									wikiApplication.facebookClient.login(this, loginTask);
								}
								else {
									finishWithResult();
								}
							}
							else {								
								wikiApplication.chatUserId = name;
								wikiApplication.useFacebookPersona = useFacebookName;
								finishWithResult();
							}
						}
					}
				}
			}
		}
	}

	public void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is added, so both calls come before
		// super.onCreate and setContentView.
		requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
		requestWindowFeature(Window.FEATURE_PROGRESS);
		super.onCreate(savedInstanceState);
		addPreferencesFromResource(R.xml.chat_preferences);	
		setContentView(R.layout.chat_preferences);

		boolean saveAfterLoad = false;
		
		final Bundle extras = getIntent().getExtras();
		if (extras != null) {
			// The "createUserName" extra forces typed-name mode whatever the stored setting is.
			saveAfterLoad = extras.getBoolean("createUserName");
		}		
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		boolean useFacebookName = true;
		if (!saveAfterLoad) {
			useFacebookName = prefs.getBoolean("use_facebook_persona", true);
		}
		else {
			final CheckBoxPreference pref = (CheckBoxPreference)findPreference("use_facebook_persona");
			// Clears the persona checkbox so that the typed chat_user_id field is the one in use.
			pref.setChecked(false);
			useFacebookName = false;
		}
		
		if (useFacebookName) {
			findPreference("chat_user_id").setEnabled(false);
		}
		else {
			findPreference("chat_user_id").setEnabled(true);
			if (saveAfterLoad) {
				final PreferenceScreen screen = getPreferenceScreen();
				if (screen != null) {
					// Simulates a tap on the list row at chat_user_id's order plus one.
					screen.onItemClick(null, null, findPreference("chat_user_id").getOrder() + 1, 0);
				}
			}
		}
		
		saveButton = (Button) findViewById(R.id.saveButton);
		saveButton.setOnClickListener(wiki_Chat_Preferences.this);
	}
	protected void onDestroy() {
		super.onDestroy();
	}
	
	/**
	 * Back runs the same checks and save as the save button and is always consumed, so the screen
	 * closes only when onClick reaches finishWithResult.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event) {
        boolean handled = false;
    	if (keyCode == KeyEvent.KEYCODE_BACK) {
    		this.onClick(saveButton);
    		handled = true;
    	}
    	if (!handled) {
    		handled = super.onKeyDown(keyCode, event);
    	}
       	return handled;
    }
	
	protected void onPause() {
		super.onPause();
	}
	/**
	 * Matches the chat_user_id field's enabled state to the stored checkbox value and sets the
	 * checkbox change listener again on every resume.
	 */
	protected void onResume() {
		super.onResume();
	
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final boolean useFacebookName = prefs.getBoolean("use_facebook_persona", true);
		if (useFacebookName) {
			findPreference("chat_user_id").setEnabled(false);
		}
		else {
			findPreference("chat_user_id").setEnabled(true);
		}	
		final Preference pref = findPreference("use_facebook_persona");
		pref.setOnPreferenceChangeListener(new ChatPreferenceChangeListener(this));
		
		// Records a page view under the activity's local class name.
		wikiApplication.analyticsTracker.trackPageView(getLocalClassName());
	}

	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	/**
	 * Reads the checkbox's enabled state, not its checked state, and only ever enables
	 * chat_user_id, never disables it.
	 */
	public void onSharedPreferenceChanged(final SharedPreferences prefs, final String key) {
		if (key.equals("use_facebook_persona")) {
			final boolean newSetting = findPreference("use_facebook_persona").isEnabled();
			if (!newSetting) {
				findPreference("chat_user_id").setEnabled(true);
			}
		}
	}
	public void onStart() {
		super.onStart();
	}
	protected void onStop() {
		super.onStop();
	}
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
	}
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		
		if (data != null) {
			final Bundle extras = data.getExtras();
		}
		
		switch (requestCode) {
		case 5:
			{
			   final AlertDialog.Builder builder  = new AlertDialog.Builder(this);
		        builder.setMessage(R.string.loginMessage).setCancelable(true).setNegativeButton(R.string.cancelLabel, new PreferencesCancelClickListener(this));
		        // The login message dialog is not shown when the result is RESULT_CANCELED, but
		        // the result is still passed to facebookClient in both cases.
		        if (resultCode != RESULT_CANCELED) {
			        dialog = builder.create();
			        dialog.show();
		        }
				
		        wikiApplication.facebookClient.onActivityResult(requestCode, resultCode, data);
		        break;
			}
	    default:
	    {
	    	break;
	    }
		}
	}
	@Override
	public final void onRequestDone(final HttpRequestThread request) {
		final DataInputStream stream = request.getResultStream();
		final int status = request.getStatus();
		try {
			if (request.getRequestId() == 1L) {
				// statuses 1-3 are failures, 4 means the response can be read
				switch (stream != null ? status : 2) {
					case 1:
					case 2:   
					case 3: {
						finishPending = false;
						break;
					}
					case 4: {
						try {
							// The first byte of the reply is a result code: 0x09 is followed by a
							// UTF message to show, 0x00 means success, and any other value shows a
							// toast with that value.
							final byte result = stream.readByte();
							switch (result) {
							case 0x09: {
								finishPending = false;
								final AlertDialog.Builder builder  = new AlertDialog.Builder(this);
								builder.setMessage(stream.readUTF())
								.setCancelable(false)
								.setPositiveButton(R.string.okLabel, new PreferencesCancelClickListener(this));
								final AlertDialog alert = builder.create();
								alert.show();
							}
							break;
							case 0x00: {
								finishPending = true;								
								final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
								wikiApplication.useFacebookPersona = prefs.getBoolean("use_facebook_persona", true);
								// Defaults to null here, while onClick reads the same key with an
								// empty-string default.
								wikiApplication.chatProfileMessage = prefs.getString("chat_prof_msg", null);
								if (wikiApplication.useFacebookPersona) {
									if (wikiApplication.facebookClient.getUserId() != null) {
										if (wikiApplication.facebookClient.getDisplayName() != null) {
											wikiApplication.chatUserId = wikiApplication.facebookClient.getDisplayName();
										}
										else {
											wikiApplication.chatUserId = wikiApplication.facebookClient.getUsername();
										}
									}
								}
								else {
									wikiApplication.chatUserId = prefs.getString("chat_user_id", null);
								}
								finishWithResult();
							}
							break;
							default: {
								Toast.makeText(this, "Failed with status=" + result, Toast.LENGTH_LONG).show();
							}
							}
						}
						catch (final Exception e) {
							e.printStackTrace();
							Toast.makeText(this, e.toString(), Toast.LENGTH_LONG).show();
						}
						break;
					}
					default: {
						break;
					}
				}
				// Closes the login message dialog left open by onActivityResult, whatever the
				// outcome was.
				if (dialog != null) {
					dialog.cancel();
				}
			}
		}
		catch (final Exception e) {
			e.printStackTrace();
		}
		
		// Finishes only after a 0x00 reply; finishWithResult has then already been called once
		// inside the switch.
		if (finishPending) {
			finishWithResult();
		}
	}
	
	@Override
	public final void setStatusText(String text) {
	}
	@Override
	public final void onProgress(HttpRequestThread request, final int progress) {
		// Only request id 2 updates the bar, so the save request (id 1) shows no progress;
		// Activity.setProgress uses a 0 to 10000 range, so a progress of 50 becomes 5000, half the
		// bar.
		if (request.getRequestId() == 2L) {
			setProgress(progress * 100);
		}
	}

	/**
	 * userName and profileMessage must not be null because both are trimmed; onClick passes only a
	 * non-null name and a message that defaults to "". The picture is sent only when imageUrl is
	 * not null, and fb=1 plus a display name are added only when the persona is on and a Facebook
	 * user id exists. The request uses id 1 with a 60000 timeout, so onRequestDone handles its
	 * reply.
	 */
	public final void saveChatSettings(final String userName, final String profileMessage, final String imageUrl) {
		String urlParams = "Command=Wiki2_SaveChatSettings&" +
		"sid=" + wikiApplication.siteId +
		"&sn=" + wikiApplication.subscriptionId +
		"&l=" + wikiApplication.language +
		"&top=" + DateUtil.encode(wikiApplication.chatTopic) +
		"&uid=" + DateUtil.encode(userName.trim()) +
		"&pmsg=" + DateUtil.encode(profileMessage.trim());
		if (imageUrl != null) {
			urlParams += "&upic=" + DateUtil.encode(imageUrl.trim());
		}
		
		final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(this);
		final boolean useFacebookName = prefs.getBoolean("use_facebook_persona", true);
		if (useFacebookName && (wikiApplication.facebookClient.getUserId() != null)) {
			urlParams += "&fb=1";
			urlParams += "&udis=";
			if (wikiApplication.facebookClient.getDisplayName() != null) {
				urlParams += DateUtil.encode(wikiApplication.facebookClient.getDisplayName());
			}
			else {
				urlParams += DateUtil.encode(wikiApplication.facebookClient.getUsername());
			}
		}
		pendingRequest = HttpRequestThread.fetch(this, this, wikiApplication.baseUrlWithQuery, urlParams, true, false, 60000, 1L);
	}
}
