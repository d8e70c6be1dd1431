/*
 * Shows one article in a WebView. onCreate sets up the view and takes article data from the
 * launching intent or from saved state. onResume then builds a command query and loads it, but
 * only while the shared wikiApplication.resetFlag is set: it asks for the current global query's
 * title, or for a random article when the query equals the random-article string. Saved state
 * keeps both the web history and the article data. The back key steps back through web history
 * before leaving, and the refresh menu item sets the flag and reruns onResume to reload.
 */
package fan.app.hungry.shark.free.android.activity;

import android.content.Intent;
import android.os.Bundle;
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
import fan.app.hungry.shark.free.android.util.DateUtil;
import fan.app.hungry.shark.free.android.wikiApplication;

import java.net.URLEncoder;

public class wiki_ArticleBody extends _wiki_BonfireActivity implements View.OnClickListener, View.OnKeyListener {
    public String articleData = null;
    Button actionButton;
    RelativeLayout rootLayout;
    /**
     * Text for the share action; anything shorter than six characters is sent as null instead.
     */
    String shareText = "";
    TextView titleText;
    WebView webView;

    @Override
    final boolean shouldRunServices() {
        return true;
    }

    @Override
    final boolean needsSync() {
        return false;
    }

    @Override
    final String getTitleText() {
        if (wikiApplication.isLargeSite) {
            return getString(R.string.app_name);
        }
        // Outside large-site mode, the title is the current global query.
        return wikiApplication.getGlobalQuery();
    }

    @Override
    public boolean onKey(View view, int i, KeyEvent keyEvent) {
        return false;
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.article_body);
        this.rootLayout = (RelativeLayout) findViewById(R.id.article_root);
        this.titleText = (TextView) findViewById(R.id.article_title);
        this.actionButton = (Button) findViewById(R.id.article_action_button);
        this.webView = (WebView) findViewById(R.id.article_web_view);
        this.actionButton.setOnClickListener(this);
        // The button stays hidden but still takes up layout space.
        this.actionButton.setVisibility(View.INVISIBLE);
        this.webView.getSettings().setJavaScriptEnabled(true);
        this.webView.getSettings().setRenderPriority(WebSettings.RenderPriority.HIGH);
        // Built-in zoom controls are turned on only for SDK 10 and below.
        if (wikiApplication.sdkVersion <= 10) {
            this.webView.getSettings().setBuiltInZoomControls(true);
        }
        this.webView.setWebViewClient(new ArticleWebViewClient(this, this));
        this.webView.setWebChromeClient(new ArticleWebChromeClient(this, this));
        // Initial scale follows screen size. If both dimensions are 480 or less it is 100. If
        // either is over 480 but either is under 720 it is 150, otherwise 180. For example,
        // 800x480 gives 150 and 1280x800 gives 180.
        if (wikiApplication.screenWidth > 480 || wikiApplication.screenHeight > 480) {
            if (wikiApplication.screenWidth < 720 || wikiApplication.screenHeight < 720) {
                this.webView.setInitialScale(150);
            } else {
                this.webView.setInitialScale(180);
            }
        } else {
            this.webView.setInitialScale(100);
        }
        // A fresh start sets the shared reset flag so the coming onResume loads the article. A
        // restored instance instead restores the web view and its history and leaves the flag as
        // it was.
        if (bundle == null) {
            Bundle extras = getIntent().getExtras();
            wikiApplication.resetFlag = true;
            if (extras != null) {
                this.articleData = extras.getString("hardCodedData");
                return;
            }
            return;
        }
        this.webView.restoreState(bundle);
        this.articleData = bundle.getString("hardCodedData");
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.article_body;
    }

    @Override
    public void onClick(View view) {
        if (view == this.actionButton) {
            // The share goes out with the current title, and with null text when shareText has
            // fewer than six characters.
            wikiApplication.facebookClient.shareArticleInstantly(this, wikiApplication.currentTitle, this.shareText.length() < 6 ? null : this.shareText);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (wikiApplication.resetFlag) {
            if (this.articleData != null) {
                wikiApplication.setHardCodedData(this, this.articleData);
            }
            // With no query there is nothing to load, so the error is logged with the SDK version
            // and the activity finishes.
            if (wikiApplication.getGlobalQuery() == null) {
                wikiApplication.analyticsTracker.trackEvent("Error", "wiki_ArticleBody.onResume - null wikiApplication.getGlobalQuery", Integer.toString(wikiApplication.sdkVersion), 0);
                finish();
                return;
            }
            String str = "Command=Wikimobile_GetArticle&ot=1&q=1";
            // A named article is requested by its URL-encoded title. The random-article label asks
            // for a random article, with a cachebuster of the current time modulo 10000 (0 to
            // 9999) so that repeated requests differ.
            if (!wikiApplication.getGlobalQuery().equals(getString(R.string.random_article))) {
                str = str + "&ti=" + URLEncoder.encode(wikiApplication.getGlobalQuery());
            } else {
                String str2 = str + "&random=1";
                str = str2 + "&cachebuster=" + (System.currentTimeMillis() % 10000);
            }
            // The assembled command goes through DateUtil.encodeQuery and is appended to the
            // application's base URL.
            String query = DateUtil.encodeQuery(str);
            this.webView.loadUrl(wikiApplication.baseUrlWithQuery + query);
        }
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
        this.webView.saveState(bundle);
        // Saving articleData lets onCreate get it back when the activity is rebuilt.
        bundle.putString("hardCodedData", this.articleData);
    }

    @Override
    protected void onActivityResult(int i, int i2, Intent intent) {
        super.onActivityResult(i, i2, intent);
        if (intent != null) {
            intent.getExtras();
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);
        getMenuInflater().inflate(R.menu.article_body, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem) {
        if (menuItem.getItemId() == R.id.menu_refresh) {
            // Refresh reuses onResume's load path by setting the flag first.
            wikiApplication.resetFlag = true;
            onResume();
        } else {
            wikiApplication.handleMenuItem(this, menuItem);
        }
        return super.onOptionsItemSelected(menuItem);
    }

    @Override
    protected void onDestroy() {
        // With the clients detached, the web view's callbacks no longer reach this activity's
        // client objects.
        this.webView.setWebViewClient(null);
        this.webView.setWebChromeClient(null);
        if (wikiApplication.sdkVersion <= 10) {
            this.webView.getSettings().setBuiltInZoomControls(true);
        }
        this.webView.destroy();
        this.webView = null;
        super.onDestroy();
    }

    @Override
    public boolean onKeyDown(int i, KeyEvent keyEvent) {
        // Back key navigates the web view history first
        if (i != 4 || !this.webView.canGoBack()) {
            // Keys other than back, and back with no web history, fall through to the default
            // handling.
            return super.onKeyDown(i, keyEvent);
        }
        this.webView.goBack();
        return true;
    }

    @Override
    final View[] getTrackedViews() {
        return new View[]{this.actionButton};
    }
}
