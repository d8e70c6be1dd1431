/*
 * Reflects web page load progress on the page screen's status label. Progress strictly between 33
 * and 67 shows the progress text plus "...". Window progress is set to progress times 100: 40
 * shows the text and gives 4000 of 10000, while 33 and 67 give only the bar update.
 */
package fan.app.hungry.shark.free.android.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import fan.app.hungry.shark.free.android.wikiApplication;

import fan.app.hungry.shark.free.android.R;

final class WebPageChromeClient extends WebChromeClient {
	final wiki_WebPage page;
    wiki_WebPage activity;
    
    public WebPageChromeClient(wiki_WebPage page, wiki_WebPage rawWikiActivity) {
            super();
            this.page = page;
            this.activity = rawWikiActivity;
    }
    
    @Override
    public final void onProgressChanged(WebView view, int progress) {
        
        //Change status bar text
        if (progress > 33 && progress < 67) {
        	activity.statusText.setText(wikiApplication.appContext.getString(R.string.progressText) + "...");
        }
        
        //Set progress bar
    	activity.setProgress(progress*100);
    }
}
