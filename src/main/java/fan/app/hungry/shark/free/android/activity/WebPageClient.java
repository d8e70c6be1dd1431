/*
 * Drives a general web page screen from WebView events. When a page starts, it shows the
 * indeterminate spinner and loading text and hands the activity to the Facebook client. When a
 * page finishes, it hides the spinner, shows the done text, clears needsReload and calls the
 * analytics tracker's dispatch. Links load inside the view, except market links, which go to an
 * external activity and set needsReload. Load errors replace the page with the app's error HTML.
 */
package fan.app.hungry.shark.free.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import fan.app.hungry.shark.free.android.wikiApplication;

import fan.app.hungry.shark.free.android.R;

final class WebPageClient extends WebViewClient {
	/**
	 * Two references to the page screen are kept: page carries the needsReload flag, and activity
	 * holds the views and the progress calls.
	 */
	final wiki_WebPage page;
    wiki_WebPage activity;
    
    public WebPageClient(wiki_WebPage page, wiki_WebPage rawWikiActivity) {
            super();
            this.page = page;
            this.activity = rawWikiActivity;
    }
    
    @Override
    public final void onPageFinished(WebView view, String url) {
      super.onPageFinished(view, url);
      activity.setProgressBarIndeterminateVisibility(false);
      activity.statusText.setText(wikiApplication.appContext.getString(R.string.statusDone));
      page.needsReload = false;
      
      //Report to Google Analytics
      wikiApplication.analyticsTracker.dispatch();
    }

    
    @Override
    public final void onPageStarted(WebView view, String url, Bitmap favicon) {
      super.onPageStarted(view, url, favicon);
      activity.setProgressBarIndeterminateVisibility(true);
      activity.statusText.setText(wikiApplication.appContext.getString(R.string.loading) + "...");
      
      //Run the pageLoader event
      wikiApplication.facebookClient.setActivity(activity);
    }
    
    @Override
    public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
       Log.e("fanapp", "onReceivedError() failingUrl=" + failingUrl);
       activity.statusText.setText(R.string.errorText);
       // The error HTML is loaded as inline data, so no further network request is made for it.
       view.loadData(activity.getString(R.string.errorHtml), "text/html", "UTF-8");
    }
    
    @Override
    public final boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.contains("market://") || url.contains("text/html")) {
            //Load all other links within the webview
            view.loadUrl(url);
            return true;
        } else {
       	 	// This is set before the launch, so it stays true even if the launch fails; only a
       	 	// finished page load clears it.
       	 	page.needsReload = true;
        	 
       	 	try {
	            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
	            activity.startActivity(intent);
	
	            //Report to Google Analytics
	            wikiApplication.analyticsTracker.trackEvent("WikiWebViewClient", "WikiWebViewClient - External Link", url, 0);
       	 	} catch (Throwable e) {
       	 		//Report failed launch to Google Analytics
	           	 wikiApplication.analyticsTracker.trackEvent("WikiWebViewClient", "WikiWebViewClient - External Link Failed", url, 0);
	           	 Toast.makeText(activity, "Your device does not support " + url, Toast.LENGTH_LONG).show();
       	 	}
       	 	// Returning true in both branches means the WebView never follows a link by itself;
       	 	// in-view links are loaded by the explicit loadUrl call.
       	 	return true;
        }
   }
 }
