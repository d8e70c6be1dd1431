/*
 * Shows a popup for one chat user, with the name and quoted profile message from the Intent extras
 * and an avatar downloaded from the picture URL. Until the download ends, a loading image is
 * shown. onResume starts a single fetch with request id 1, and onRequestDone decodes the bytes
 * into profileBitmap or falls back to a placeholder. The action button asks for confirmation
 * before ignoring or unignoring the user; its label comes from an IgnoreItem lookup.
 */
package fan.app.hungry.shark.free.android.activity;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import fan.app.hungry.shark.free.android.R;
import fan.app.hungry.shark.free.android.database.IgnoreItem;
import fan.app.hungry.shark.free.android.network.HttpRequestThread;
import fan.app.hungry.shark.free.android.network.ProgressCallback;
import fan.app.hungry.shark.free.android.wikiApplication;

import java.io.DataInputStream;

public class wiki_Chat_ProfilePopup extends _wiki_BonfireActivity implements View.OnClickListener, ProgressCallback {
	ImageView avatarView;
	Bitmap profileBitmap;
	TextView nameView;
	TextView messageView;
	String userName;
	String profileMessage;
	String picUrl;
	Button actionButton;
	Button closeButton;
	/**
	 * Makes sure the avatar is fetched only once, even though onResume runs again on each resume
	 * and when showProfileImage calls it.
	 */
	boolean requested;
	
	static void finishWithResult(final wiki_Chat_ProfilePopup popup) {
		final Bundle bundle = new Bundle();
		final Intent mIntent = new Intent();
		mIntent.putExtras(bundle);
		popup.setResult(RESULT_OK, mIntent);
		popup.finish();
	}
	
	@Override
	public final void setStatusText(String text) {
	}
	
	@Override
	public final void onRequestDone(final HttpRequestThread request) {
		final DataInputStream stream = request.getResultStream();
		request.getStatus();
	  	try {		 	         	
	        final long requestId = request.getRequestId();
	        if (requestId != 0L) {
	        		final int finalStatus = request.getStatus();
	        		final byte[] imageData = request.getResponseBytes();
	        		// statuses 1-3 are failures, 4 means the image data is ready
	        		switch (stream != null ? finalStatus : 2) {
	         			case 1: 
	         			case 2:   
	         			case 3: {
	         				showProfileImage(true);
	         				break;
	         			}     
	         			case 4: {
	         				// The content length, not the array length, sets both the allowed
	         				// range and how many bytes are decoded. A reply of 120000 bytes, or
	         				// one of 3 bytes, is ignored, and the loading image stays in place.
	         				final int imageSize = request.getContentLength();
			         		if (imageData != null) {
			         			if (imageSize > 80000 || imageSize < 5) {
				         			this.profileBitmap = null;
			         				Log.w("fanapp", "ChatMsgListAdapter.onHTTPRequestDone: profile " +
							         this.userName + " of size " + imageSize + " is odd. Ignoring.");

			         				
			         			}
			         			else {
				         			try {
					         			this.profileBitmap = BitmapFactory.decodeByteArray(imageData, 0, imageSize, wikiApplication.bitmapOptions);
				         			}
				         			catch (final Throwable t) {
				         				this.profileBitmap = null;
				         				Log.e("fanapp", "Image " + requestId + " threw " + t);
				         			}
				         			
				         			// Called even when decoding threw and profileBitmap is null.
				         			showProfileImage(false);
			         			}
			         		}
			         		else {
			         			this.profileBitmap = null;
			         			Log.w("fanapp", "ChatMsgListAdapter.onHTTPRequestDone: msg name " +
						         this.userName + " of size " + imageSize + " had null imageData.");
			         			
			         		}
			         		break;
	         			}
	         			default: {
	         				break;
	         			}
	        		}
	        }
	  	}
	  	catch (final Exception ex) {
	  		ex.printStackTrace();
	  	}
	}
	
	@Override
	public final void onProgress(HttpRequestThread request, final int progress) {
		if (request.getRequestId() == 0L) {
			setProgress(progress * 100);
		}
	}
	
	/**
	 * Wraps the chosen image in a one-layer LayerDrawable. It then calls onResume directly, which
	 * does not fetch again because requested is already true.
	 */
	private void showProfileImage(final boolean isPlaceHolder) {
		final Resources res = getResources();
		final Drawable[] layers = new Drawable[1];
		if (isPlaceHolder) {
			layers[0] = res.getDrawable(R.drawable.placeholder_image);
		}
		else {
			layers[0] = new BitmapDrawable(res, this.profileBitmap);

		}
		LayerDrawable drawable = new LayerDrawable(layers);
		this.avatarView.setImageDrawable(drawable);
		onResume();
	}
	
	@Override
	public final int getLayoutResId() {
		return 0;
	}	
	@Override
	final View[] getTrackedViews() {
		View[] views = {actionButton, closeButton};
		return views;
	}
	@Override
	final boolean needsSync() {
		return true;
	}
	@Override
	final boolean shouldRunServices() {
		return false;
	}
	@Override
	final String getTitleText() {
		return null;
	}
	public void onClick(View v) {
		// Compares the current button label with ignoreLabel to choose between ignoreMessage and
		// unignoreMessage, then replaces "xxx" with the name shown; a shown name of user1 turns
		// "xxx" into "user1".
		if (v == actionButton) {
			final AlertDialog.Builder builder  = new AlertDialog.Builder(this);
			String messageBase = (getString(R.string.ignoreLabel).equals(this.actionButton.getText().toString())) ?
					this.getString(R.string.ignoreMessage) : this.getString(R.string.unignoreMessage);
			final String formattedMessage = messageBase.replace("xxx", this.nameView.getText().toString());
			builder.setMessage(formattedMessage)
			.setCancelable(false)
			.setPositiveButton(R.string.okButtonLabel, new ProfileIgnoreClickListener(this))
			.setNegativeButton(R.string.cancelButton, new ProfilePopupCancelListener(this));
			final AlertDialog alert = builder.create();
			alert.show();
		}
		else if (v == this.closeButton) {
			finish();
		}
	}
	
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.profile_popup);		
				
	   	this.nameView = (TextView)findViewById(R.id.nameView);
	   	this.messageView = (TextView)findViewById(R.id.messageView);
	  	this.avatarView = (ImageView)findViewById(R.id.avatarView);
	  	
		final Resources res = getResources();
		final Drawable[] layers = new Drawable[1];
		// A loading image stays in the avatar view until onRequestDone swaps it for the downloaded
		// bitmap or the placeholder.
		layers[0] = res.getDrawable(R.drawable.loading_image);
		LayerDrawable drawable = new LayerDrawable(layers);
		this.avatarView.setImageDrawable(drawable);
		
	  	this.actionButton = (Button)findViewById(R.id.actionButton);
		if (this.actionButton != null) {
			this.actionButton.setOnClickListener(this);
		}
	  	this.closeButton = (Button)findViewById(R.id.closeButton);
		if (this.closeButton != null) {
			this.closeButton.setOnClickListener(this);
		}

	  	final Bundle extras = getIntent().getExtras();
	  	if (extras != null) {
	  		this.userName = extras.getString("Username");
	  		this.profileMessage = extras.getString("ProfMsg");
	  		this.picUrl = extras.getString("ProfPicURL");
	  	}
	  	
	  	if (this.userName != null) {
	  		nameView.setText(userName);
	  		nameView.setTypeface(Typeface.DEFAULT_BOLD);
	  	}

	    String profMsg = "";
		// The message is always shown in quotes, and a missing or empty message uses the default
		// text instead.
		if ((this.profileMessage != null) && (this.profileMessage.length() > 0)) {
			profMsg = "\"" + profileMessage + "\"";
		}
		else {
			profMsg = "\"" + getString(R.string.defaultProfileMessage) + "\"";
		}
	  	messageView.setText(profMsg);
	  	messageView.setTypeface(Typeface.defaultFromStyle(Typeface.ITALIC));
	  	
	  	// Set the label of the ignore button
	  	if (IgnoreItem.getIgnoreItem(userName) != null) {
	  		this.actionButton.setText(R.string.unignoreLabel);
	  	}
	  	else {
	  		this.actionButton.setText(R.string.ignoreLabel);
	  	}
	}
   
	protected void onSaveInstanceState(final Bundle outState) {
		super.onSaveInstanceState(outState);
	}
	
	public void onResume() {
		super.onResume();
		
		if (picUrl != null) {
			if (!this.requested) {
				this.requested = true;
				// Empty parameters, a 30000 timeout and request id 1; no fetch happens when the
				// extras had no ProfPicURL.
				HttpRequestThread.fetch(
						wiki_Chat_ProfilePopup.this,
						wiki_Chat_ProfilePopup.this,
						this.picUrl,
						"",
						false,
						true,
						30000, 1L);
	
			}
		}
	}

	
	@Override
	protected Dialog onCreateDialog(final int id) {
		Dialog dialog = null;
		return dialog;
	}
}
