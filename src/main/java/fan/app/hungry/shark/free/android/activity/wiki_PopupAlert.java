/*
 * Shows a notification-triggered prompt whose content arrives in intent extras, either on first
 * creation or through onNewIntent when the activity is reused. showAlert chooses by dialogText:
 * "revmob" and "chartboost", in any case, hand the app id and signature from the extras to those
 * ad libraries and show their popup or interstitial. Any other text shows a non-cancelable dialog
 * with the yes and no labels. Any activity result closes the screen.
 */
package fan.app.hungry.shark.free.android.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.chartboost.sdk.ChartBoost;
import com.revmob.RevMob;

import fan.app.hungry.shark.free.android.wikiApplication;

import fan.app.hungry.shark.free.android.R;

public class wiki_PopupAlert extends _wiki_BonfireActivity {
	/**
	 * Overwritten from the id extra; Bundle.getInt yields 0 when that key is absent.
	 */
	int notificationId = -98;
	String dialogText = null;
	String yesLabel = null;
	String noLabel = null;
	String url = null;
	String appId = null;
	/**
	 * Filled from extraString1 and extraString2; only the ad-library branches of showAlert use
	 * them.
	 */
	String appSignature = null;
	String trackingLabel = null;

	@Override
	final String getTitleText() { return ""; }

	@Override
	public final int getLayoutResId() { return 0; }

	@Override
	final View[] getTrackedViews() { return null; }

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.popup_alert);

		// When the activity is recreated from saved state the extras are not read again, so no
		// second alert appears.
		if (savedInstanceState == null) {
			Bundle extras = getIntent().getExtras();
			if (extras != null) {
				this.notificationId = extras.getInt("id");
				this.dialogText = extras.getString("dialogText");
				this.yesLabel = extras.getString("dialogYes");
				this.noLabel = extras.getString("dialogNo");
				this.url = extras.getString("url");
				this.appId = extras.getString("extraString1");
				this.appSignature = extras.getString("extraString2");
				showAlert();
			}
		}
			
	}
	
	@Override
	protected void onNewIntent(final Intent intent) {
	    super.onNewIntent(intent);
	    
		Bundle extras = intent.getExtras();
		if (extras != null) {
			this.notificationId = extras.getInt("id");
			this.dialogText = extras.getString("dialogText");
			this.yesLabel = extras.getString("dialogYes");
			this.noLabel = extras.getString("dialogNo");
			this.url = extras.getString("url");
			this.appId = extras.getString("extraString1");
			this.appSignature = extras.getString("extraString2");
			showAlert();
		}
	}

    @Override
	final boolean shouldRunServices() { return false; }
    @Override
    final boolean needsSync() { return false; }

    private void showAlert() {
        trackingLabel = dialogText;
        wikiApplication.analyticsTracker.trackEvent("App", "NotificationTrayAlertService PopupAlert doIt", dialogText, notificationId);
        // dialogText must be non-null here; matching ignores case, so "RevMob" also takes this
        // branch.
        if (dialogText.equalsIgnoreCase("revmob")) { 
        	wikiApplication.revMobAppId = appId;
        	if (wikiApplication.revMobAppId != null) {
        		// The RevMob instance is started once and kept on wikiApplication for later
        		// popups.
        		if (wikiApplication.revMobInstance == null) {
        			wikiApplication.revMobInstance = RevMob.start(this, wikiApplication.revMobAppId);
        		}
	        	if (wikiApplication.revMobInstance != null) {
	        		wikiApplication.revMobInstance.showPopup(this, "YOUR_REVMOB_PLACEMENT_ID");
	        	}
        	}
        } else if (dialogText.equalsIgnoreCase("chartboost")) {
	   		wikiApplication.chartBoostAppId = appId; 
	   		wikiApplication.chartBoostAppSignature = appSignature;
			// create the object and set path/signature
			wikiApplication.chartBoostInstance = ChartBoost.getSharedChartBoost(this);
			wikiApplication.chartBoostInstance.setAppId(wikiApplication.chartBoostAppId);
			wikiApplication.chartBoostInstance.setAppSignature(wikiApplication.chartBoostAppSignature);
	    	// install the library
			wikiApplication.chartBoostInstance.install();
			wikiApplication.chartBoostInstance.showInterstitial("Popup");
        } else {
        	AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
	       	// setCancelable(false) means the back key does not dismiss the dialog; the user has to
	       	// press one of the two buttons.
	       	alertBuilder.setMessage(dialogText)
	       		.setCancelable(false)
	       		.setPositiveButton(yesLabel, new PopupAlertYesListener(this))
	       		.setNegativeButton(noLabel, new PopupAlertNoListener(this));
	       	AlertDialog alert = alertBuilder.create();
	       	alert.show();
        }
    }

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
       	// Finishes on any request code and result.
       	this.finish(); 
	}
	
}
