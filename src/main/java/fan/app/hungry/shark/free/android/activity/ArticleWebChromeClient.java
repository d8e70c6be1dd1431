/*
 * Reflects article WebView load progress on the article screen. While progress is strictly between
 * 33 and 67, the title label shows the progress text plus "...". Each change sets the window
 * progress to progress times 100, so 50 shows the text and becomes 5000 of the window's 10000.
 */
package fan.app.hungry.shark.free.android.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import fan.app.hungry.shark.free.android.wikiApplication;

import fan.app.hungry.shark.free.android.R;

/**
 * Listens to update events from the Web browser
 */
final class ArticleWebChromeClient extends WebChromeClient {
	final wiki_ArticleBody body;
    wiki_ArticleBody activity;

    public ArticleWebChromeClient(wiki_ArticleBody bodyPage, wiki_ArticleBody rawWikiActivity) {
    	super();
        this.body = bodyPage;
        this.activity = rawWikiActivity;
    }

    @Override
    public final void onProgressChanged(WebView view, int progress) {
        
        //Change status bar text
        if (progress > 33 && progress < 67) {
        	activity.titleText.setText(wikiApplication.appContext.getString(R.string.progressText) + "...");
        }
        
        //Set progress bar
       	activity.setProgress(progress*100);
    }
}
