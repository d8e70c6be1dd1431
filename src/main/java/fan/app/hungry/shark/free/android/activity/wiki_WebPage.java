/*
 * Shows a page in a WebView, using a string passed in the "hardCodedData" extra. The string is a
 * URL, optionally followed by " [" tags, and a "[SCALE:nn]" tag adjusts the initial zoom. onCreate
 * configures the WebView, restores any saved history and computes the scale. onResume loads the
 * URL only while needsReload is set. onSaveInstanceState writes the history and the string, so a
 * recreated screen restores them instead of reloading.
 */
package fan.app.hungry.shark.free.android.activity;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import fan.app.hungry.shark.free.android.R;
import fan.app.hungry.shark.free.android.wikiApplication;

/**
 * Displays a web page in a WebView.
 */
public class wiki_WebPage extends _wiki_BonfireActivity implements View.OnClickListener,View.OnKeyListener {
	WebView webView;
	Button actionButton;
	TextView statusText;
	RelativeLayout rootLayout;
	
	/**
	 * Read from the intent extra or the saved bundle, both under "hardCodedData"; the part before
	 * " [" is the URL.
	 */
	public String pageData = null;
	/**
	 * Cleared after a load and when saved history is restored; the refresh menu sets it again.
	 */
	public boolean needsReload = true;
	
	@Override final boolean needsSync() { return false; }
	@Override final boolean shouldRunServices() { return true; }
	@Override final View[] getTrackedViews() { return new View[]{actionButton}; }
	@Override public final int getLayoutResId() { return R.layout.web_page; }
	
	@Override protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (data!=null) {
			data.getExtras();
		}
	}
	
	/** Called on creation of activity. */
	@Override public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(R.layout.web_page);
		
		rootLayout = (RelativeLayout) findViewById(R.id.root_layout);
		statusText = (TextView) findViewById(R.id.status_text);
		actionButton = (Button) findViewById(R.id.action_button);
		webView = (WebView) findViewById(R.id.web_view);
		
		actionButton.setOnClickListener(this);
		actionButton.setVisibility(View.INVISIBLE);
        
        // Scripts may open windows, and multiple windows are supported.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        webView.getSettings().setJavaScriptCanOpenWindowsAutomatically(true);
        webView.getSettings().setPluginsEnabled(true);
        webView.getSettings().setSupportMultipleWindows(true);
        
        // Built-in zoom controls are turned on only for SDK 10 and lower.
        if (wikiApplication.sdkVersion <= 10) {
            webView.getSettings().setBuiltInZoomControls(true);
        }
        
		webView.setWebViewClient(new WebPageClient(this,this));
		webView.setWebChromeClient(new WebPageChromeClient(this,this));
		
		// On recreation, both the WebView history and the page data come from the saved bundle,
		// matching what onSaveInstanceState writes; a restored history is not reloaded.
		if (savedInstanceState!=null) {
			// restoreState returns null when nothing could be restored, and only then is the page
			// reloaded.
			needsReload = webView.restoreState(savedInstanceState) == null;
			pageData = savedInstanceState.getString("hardCodedData");
		}
		else {
			Bundle extras = getIntent().getExtras();
			// The launching Intent must carry a "hardCodedData" extra, because pageData is used
			// below without a null check.
			pageData = extras.getString("hardCodedData");
		}
		
		float resize = 1.0f;
		// An optional "[SCALE:nn]" tag gives the zoom in percent.
		if (pageData.contains("[SCALE:")) {
			int sizeStart = pageData.indexOf("[SCALE:");
			int sizeEnd = pageData.indexOf("]",sizeStart);
			try {
				// For example "[SCALE:80]" gives the substring "80" and a resize of 0.8; if
				// parsing fails, resize stays 1.0.
				resize =Integer.valueOf(pageData.substring(sizeStart+7, sizeEnd))/100f;
			} catch (Exception e) {
				Log.e("fanapp",e.toString());
			}
		}
		
		// Base scale: 100 when both sides are 480 or less, 180 when both are 720 or more, and 150
		// otherwise, times resize. For example, a 800x1280 screen with SCALE:80 gives 144.
		if (wikiApplication.screenWidth <= 480 && wikiApplication.screenHeight <= 480) {
			webView.setInitialScale((int)(100*resize));
		} else if (wikiApplication.screenWidth >= 720 && wikiApplication.screenHeight >= 720) {
			webView.setInitialScale((int)(180*resize));
		} else {
			webView.setInitialScale((int)(150*resize));
		}
	}
	
	/** Create main options menu. See also onPrepareOptionsMenu and onOptionsItemSelected. */
	@Override public boolean onCreateOptionsMenu(Menu menu) {
		super.onCreateOptionsMenu(menu);
		getMenuInflater().inflate(R.menu.options_menu, menu);
		return true;
	}
	
	/** Detaches the clients and destroys the WebView. */
	@Override protected void onDestroy() {
		// Both clients are cleared before the WebView is destroyed and its reference dropped.
		webView.setWebViewClient(null);
		webView.setWebChromeClient(null);
		if (wikiApplication.sdkVersion <= 10) {
		    webView.getSettings().setBuiltInZoomControls(true);
	    }
		webView.destroy();
		
		webView = null;
		super.onDestroy();
	}
	
	/** Handle back button going back in web history. But first call class above. */
	@Override public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back walks the WebView history while any exists, and only then falls through to the
		// default.
		if (keyCode==KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
		    webView.goBack();
		    return true;
		}
        return super.onKeyDown(keyCode,event);
	}
	
	/** Handle item selection. */
	@Override public boolean onOptionsItemSelected(MenuItem item) {
		if (item.getItemId()==R.id.menu_refresh) {
			// Forcing the flag makes the direct onResume call reload the page.
			needsReload = true;
			onResume();
		}
		else {
			wikiApplication.handleMenuItem(this,item);
		}
		return super.onOptionsItemSelected(item);
	}
	
	/** Loads the page URL, cutting off anything from " [" on, once until a reload is asked for. */
	@Override protected void onResume() {
		super.onResume();
		
		if (needsReload) {
			String url = pageData;
			// For example "page [SCALE:80]" loads just "page".
			int indexStart = pageData.indexOf(" [");
			if (indexStart!=-1)
				url = pageData.substring(0,indexStart);
			webView.loadUrl(url);
			// Later resumes keep the current page instead of reloading it.
			needsReload = false;
		}
	}
	
	@Override final String getTitleText() {
		return wikiApplication.isLargeSite?getString(R.string.site_title):wikiApplication.getGlobalQuery();
	}
	
	@Override public boolean onKey(View v,int keyCode,KeyEvent event) { return false; }
	@Override public void onClick(View v) { }
		
	@Override protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves under the same key that onCreate reads on recreation.
		webView.saveState(outState);
		outState.putString("hardCodedData",pageData);
	}
}
