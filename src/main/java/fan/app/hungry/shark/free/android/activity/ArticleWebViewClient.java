package fan.app.hungry.shark.free.android.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import fan.app.hungry.shark.free.android.database.History;
import fan.app.hungry.shark.free.android.locale.LanguageUtil;
import fan.app.hungry.shark.free.android.locale.LocaleInfo;
import fan.app.hungry.shark.free.android.wikiApplication;

import java.net.URLDecoder;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import fan.app.hungry.shark.free.android.R;

/**
 * Reads article state from the page title, sends links to the right place, and updates status text
 * and history.
 */
final class ArticleWebViewClient extends WebViewClient {
	final wiki_ArticleBody body;
	wiki_ArticleBody activity;

	public ArticleWebViewClient(wiki_ArticleBody body, wiki_ArticleBody rawActivity) {
		super();

		this.body = body;
		this.activity = rawActivity;
	}

	@Override
	public final void onPageFinished(WebView view, String url) {
		super.onPageFinished(view, url);
		
		activity.setProgressBarIndeterminateVisibility(false);
		// Reset first so a page without a coded title never shows the previous article's share
		// text.
		body.shareText = "";
      
		boolean countResults = false, blocked = false;
		
		//Split the page title into its coded pieces
		String htmlTitle = view.getTitle();
		if (htmlTitle != null) {
			// A coded title holds at least eight pieces split by "|||": the previous title,
			// status, stored flag, two tiers, a blocked flag (1 means blocked), a length and the
			// share text. A title with fewer pieces counts as no coded result.
			String[] titlePieces = htmlTitle.split("\\Q|||\\E");
			if (titlePieces != null && titlePieces.length > 7) {
				wikiApplication.previousTitle = titlePieces[0];
		
				// If a piece is not numeric the parse throws, and the fields before it have
				// already been written.
				wikiApplication.storedStatus = Byte.parseByte(titlePieces[1]);
				wikiApplication.hasStoredStatus = Boolean.parseBoolean(titlePieces[2]);
				wikiApplication.subscriptionTier = Integer.parseInt(titlePieces[3]);
				wikiApplication.prevSubscriptionTier = Integer.parseInt(titlePieces[4]);
		
				int iBlocked = Integer.parseInt(titlePieces[5]);
				blocked = (iBlocked == 1);
		      
				int textLength = Integer.parseInt(titlePieces[6]);
				body.shareText = titlePieces[7];

				//Mark that counting results is okay, as there was a title
				countResults = true;
			}
		}
		
		String currentQuery = wikiApplication.getGlobalQuery();
		
		if (currentQuery == null) {
			String error = "WikiWebViewClient - onPageFinished - query was null. gotCodedResults=" + countResults + ". wikiApplication.mTitle=" + wikiApplication.previousTitle; 
			Log.e("fanapp", error);
			Toast.makeText(activity, error, Toast.LENGTH_SHORT).show();
			
			//Report to Google Analytics
			wikiApplication.analyticsTracker.trackEvent("WikiWebViewClient", "WikiWebViewClient - onPageFinished", "Query was null. wikiApplication.mTitle=" + wikiApplication.previousTitle, 0);
		} else {
			//If countResults is true
			if (countResults) {
				if (!wikiApplication.hasStoredStatus) {
					String status = wikiApplication.storedStatus + " " + wikiApplication.hasStoredStatus + " " + wikiApplication.subscriptionTier + " " + wikiApplication.prevSubscriptionTier;   
					if (wikiApplication.titleDebugToast) {
						Toast.makeText(activity, status, Toast.LENGTH_SHORT).show();
					}

					// A random article is only known after loading, so its title comes from the
					// page, with underscores becoming spaces, and is then stored as the current
					// title.
					if (currentQuery == null || currentQuery.equals(activity.getString(R.string.random_article))) {
						//Replace underscores with spaces and trim
						currentQuery = wikiApplication.previousTitle.replace('_', ' ');
						currentQuery = currentQuery.trim();
						wikiApplication.currentTitle = currentQuery;
						
						if (!wikiApplication.isLargeSite) {
							activity.setTitle(wikiApplication.getGlobalQuery());
						}

						wikiApplication.randomArticleTitle = wikiApplication.getGlobalQuery();
					}

					//Update history with the title of the article shown
					if (!blocked) {
						History.markTitleViewed(wikiApplication.getGlobalQuery());
					}
					
					if (activity.actionButton != null) {
						// Checked on activity but set on body; both arguments name the same
						// activity in normal use.
						body.actionButton.setVisibility(View.VISIBLE);
					}
					
					//Set ready text
					activity.titleText.setText(R.string.readyText);
					
					//Report to Google Analytics
					wikiApplication.analyticsTracker.trackEvent("WikiWebViewClient", "WikiWebViewClient - onPageFinished", currentQuery.equals(activity.getString(R.string.random_article)) ? "RANDOM" : wikiApplication.previousTitle, wikiApplication.subscriptionTier);
				} else {
					//Set search results text
					activity.titleText.setText(R.string.searchResults);
				
					//Report to Google Analytics
					wikiApplication.analyticsTracker.trackEvent("WikiWebViewClient", "WikiWebViewClient - onPageFinished", "Search results", wikiApplication.subscriptionTier);
				}
			} else {
				//Detect case where the page loaded but were unable to track results
				Log.e("fanapp", "gotCodedResults was false for " + url);
				
				//Report to Google Analytics
				wikiApplication.analyticsTracker.trackEvent("WikiWebViewClient", "WikiWebViewClient - onPageFinished", "No coding results", 0);
				wikiApplication.analyticsTracker.trackEvent("WikiWebViewClient", "WikiWebViewClient - onPageFinished - no coding results - htmlTitle", htmlTitle == null ? "null" : htmlTitle, 0);
				wikiApplication.analyticsTracker.trackEvent("WikiWebViewClient", "WikiWebViewClient - onPageFinished - no coding results - url", url == null ? "null" : url, 0);
				
				//Set error text
				activity.titleText.setText(R.string.errorText);
			}
			
			//Switch off reset
			wikiApplication.resetFlag = false;
			
			//Go back if page is blocked for vulgarity
			if (blocked) {
				//Report to Google Analytics
				wikiApplication.analyticsTracker.trackEvent("WikiWebViewClient", "WikiWebViewClient - onPageFinished - blocked for vulgarity", wikiApplication.previousTitle, wikiApplication.subscriptionTier);
				
				Toast.makeText(activity, R.string.blockedMessage, Toast.LENGTH_LONG).show();
				// A blocked page goes back if it can; otherwise the activity closes.
				if (view.canGoBack()) {
					view.goBack();
				} else {
					activity.finish();
				}
			}
		
			//Set the current open
			wikiApplication wikiApp = (wikiApplication)body.getApplication();
			// Called for every load with a non-null query, including blocked pages and pages
			// without coded results.
			wikiApp.onArticleLoaded(activity);
		
			//Report to Google Analytics
			wikiApplication.analyticsTracker.dispatch();
		}
	}

	@Override
	public final void onPageStarted(WebView view, String url, Bitmap favicon) {
		super.onPageStarted(view, url, favicon);
			
		//Set loading on status bar
		activity.setProgressBarIndeterminateVisibility(true);
		activity.titleText.setText(wikiApplication.appContext.getString(R.string.loading) + "...");
		
		if (activity.actionButton != null) {
			// Hidden while a page loads and shown again in onPageFinished only when the load has
			// coded results.
			body.actionButton.setVisibility(View.INVISIBLE);
		}
		
		//Extract title
		Pattern extractor = Pattern.compile("\\&ti=(.+?)\\z");
		Matcher matcher = extractor.matcher(url.trim());
		if (matcher.find()) {
			//Get extracted title
			String title = matcher.group(1);
			
			//Remove anything after an '&'
			int parameterDelimeter = title.indexOf('&');
			if (parameterDelimeter != -1) {
				title = title.substring(0, parameterDelimeter);
			}

			try {
				// If decoding fails, the raw encoded title is kept rather than dropping the page.
				title = URLDecoder.decode(title, "utf-8");
			} catch (Exception e) {
				//Keep the undecoded title
			}
			
			//Convert the title for language 10 when the locale check passes
			if (wikiApplication.language == 10 && LocaleInfo.isTraditionalChineseRegion()) {
				title = LanguageUtil.translate(title);
			}
			
			//Set new title
			wikiApplication.setCurrentPage(activity, title);
		} else if (wikiApplication.getGlobalQuery() == null || !wikiApplication.getGlobalQuery().equals(activity.getString(R.string.random_article))) {
			// With no title in the URL, the last random-article title is used, except while a random
			// article is loading.
			wikiApplication.setCurrentPage(activity, wikiApplication.randomArticleTitle);
		}
		
		//Run the pageLoader event
		wikiApplication.facebookClient.setActivity(activity);
	}

	@Override
	public final void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
		Log.e("fanapp", "onReceivedError() failingUrl=" + failingUrl);
		activity.titleText.setText(R.string.errorText);
		view.loadData(activity.getString(R.string.errorHtml), "text/html", "UTF-8");
	}

	@Override
	public final boolean shouldOverrideUrlLoading(WebView view, String url) {
		// Returning true for every URL means index.php links do nothing at all, and the rest are
		// loaded or launched only by this method.
		if (!url.contains("/w/index.php")) { //Links to /w/index.php are ignored
			// Article links and inline HTML stay inside this WebView; any other URL goes to an
			// outside browser.
			if (url.contains("Wikimobile_GetArticle") || url.contains("text/html")) {
				//Load other URL's that might be Wiki internal
				view.loadUrl(url);
			} else {
				//Load external URL's in web browser
				try {
					 //Open web browser with article URL
		            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		            activity.startActivity(intent);
	
		            //Report to Google Analytics
		            wikiApplication.analyticsTracker.trackEvent("WikiWebViewClient", "WikiWebViewClient - External Link", url, 0);
		            Toast.makeText(activity, "Launching browser", Toast.LENGTH_SHORT).show();
				} catch (Throwable e) {
					//Report failed launch to Google Analytics
		           	wikiApplication.analyticsTracker.trackEvent("WikiWebViewClient", "WikiWebViewClient - External Link Failed", url, 0);
		           	// Catching Throwable turns a missing browser into a toast instead of a crash.
		           	Toast.makeText(activity, "Your device does not support " + url, Toast.LENGTH_LONG).show();
				}
			}
		}
		return true;
	}
}
