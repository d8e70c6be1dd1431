/*
 * Hosts the article tabs, with each tab running its own activity. In normal mode it adds five
 * fixed tabs: article, images, videos, news and tweets. In large-site mode it builds one tab per
 * entry of wikiApplication.siteEntries, choosing the activity by entry type and passing the entry
 * value as hardCodedData. If that list is null it finishes at once. A child activity's title
 * change becomes this activity's title, and the page view is recorded only after the tabs are
 * built.
 */
package fan.app.hungry.shark.free.android.activity;

import android.app.Activity;
import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.Window;
import android.widget.TabHost;

import fan.app.hungry.shark.free.android.model.TitledValue;
import fan.app.hungry.shark.free.android.R;
import fan.app.hungry.shark.free.android.util.DateUtil;
import fan.app.hungry.shark.free.android.wikiApplication;

public class wiki_ArticleTabs extends TabActivity {
    /**
     * Obtained after setContentView; every addTab call goes through it.
     */
    TabHost tabHost;

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        // Window features must be requested before setContentView.
        requestWindowFeature(Window.FEATURE_INDETERMINATE_PROGRESS);
        requestWindowFeature(Window.FEATURE_PROGRESS);
        if (bundle == null) {
            getIntent().getExtras();
        }
        setContentView(R.layout.article_tabs);
        this.tabHost = getTabHost();
        // Tab tags are this prefix plus a running counter, such as tab0 and tab1, so tags stay
        // unique in entry order.
        String str = "tab";
        if (!wikiApplication.isLargeSite) {
            Intent intent = new Intent(this, wiki_ArticleBody.class);
            DateUtil.addTab(this, this.tabHost, "tab0", intent, getString(R.string.tab_article));
            DateUtil.addTab(this, this.tabHost, "tab1", new Intent(this, wiki_GoogleImages.class), getString(R.string.tab_images));
            DateUtil.addTab(this, this.tabHost, "tab2", new Intent(this, wiki_YouTubeVideos.class), getString(R.string.tab_videos));
            DateUtil.addTab(this, this.tabHost, "tab3", new Intent(this, wiki_News.class), getString(R.string.tab_news));
            DateUtil.addTab(this, this.tabHost, "tab4", new Intent(this, wiki_TwitterTweets.class), getString(R.string.tab_tweets));
        } else if (wikiApplication.siteEntries == null) {
            finish();
            return;
        } else {
            // i2 counts only the tabs actually added, so skipped entry types leave no gaps in the
            // tags: entries of types 0, 5 and 1 give tab0 and tab1.
            int i2 = 0;
            for (TitledValue titledValue : wikiApplication.siteEntries) {
                // Types map to tabs as 0 article, 1 videos, 2 images, 3 news, 4 tweets, 6 chat and
                // 7 web page. Any other type, 5 included, adds no tab.
                switch (titledValue.type) {
                    case 0:
                        Intent intent2 = new Intent(this, wiki_ArticleBody.class);
                        // The entry value travels as the hardCodedData extra, which the article
                        // screen reads in onCreate and hands to wikiApplication.setHardCodedData
                        // on resume.
                        intent2.putExtra("hardCodedData", titledValue.value);
                        StringBuilder sb = new StringBuilder();
                        sb.append(str);
                        // The tag takes the count before it is raised: with i2 at 0 the tag is
                        // tab0, and i2 becomes 1.
                        int i3 = i2 + 1;
                        sb.append(i2);
                        // An empty label falls back to the default article tab name. Each case
                        // below does the same with its own type's string.
                        DateUtil.addTab(this, this.tabHost, sb.toString(), intent2, titledValue.label.length() > 0 ? titledValue.label : getString(R.string.tab_article));
                        i2 = i3;
                        break;
                    case 1:
                        Intent intent3 = new Intent(this, wiki_YouTubeVideos.class);
                        intent3.putExtra("hardCodedData", titledValue.value);
                        StringBuilder sb2 = new StringBuilder();
                        sb2.append(str);
                        int i4 = i2 + 1;
                        sb2.append(i2);
                        DateUtil.addTab(this, this.tabHost, sb2.toString(), intent3, titledValue.label.length() > 0 ? titledValue.label : getString(R.string.tab_videos));
                        i2 = i4;
                        break;
                    case 2:
                        Intent intent4 = new Intent(this, wiki_GoogleImages.class);
                        intent4.putExtra("hardCodedData", titledValue.value);
                        StringBuilder sb3 = new StringBuilder();
                        sb3.append(str);
                        int i5 = i2 + 1;
                        sb3.append(i2);
                        DateUtil.addTab(this, this.tabHost, sb3.toString(), intent4, titledValue.label.length() > 0 ? titledValue.label : getString(R.string.tab_images));
                        i2 = i5;
                        break;
                    case 3:
                        Intent intent5 = new Intent(this, wiki_News.class);
                        intent5.putExtra("hardCodedData", titledValue.value);
                        StringBuilder sb4 = new StringBuilder();
                        sb4.append(str);
                        int i6 = i2 + 1;
                        sb4.append(i2);
                        DateUtil.addTab(this, this.tabHost, sb4.toString(), intent5, titledValue.label.length() > 0 ? titledValue.label : getString(R.string.tab_news));
                        i2 = i6;
                        break;
                    case 4:
                        Intent intent8 = new Intent(this, wiki_TwitterTweets.class);
                        intent8.putExtra("hardCodedData", titledValue.value);
                        StringBuilder sb7 = new StringBuilder();
                        sb7.append(str);
                        int i9 = i2 + 1;
                        sb7.append(i2);
                        DateUtil.addTab(this, this.tabHost, sb7.toString(), intent8, titledValue.label.length() > 0 ? titledValue.label : getString(R.string.tab_tweets));
                        i2 = i9;
                        break;
                    case 6:
                        Intent intent6 = new Intent(this, wiki_Chat.class);
                        intent6.putExtra("hardCodedData", titledValue.value);
                        StringBuilder sb5 = new StringBuilder();
                        sb5.append(str);
                        int i7 = i2 + 1;
                        sb5.append(i2);
                        DateUtil.addTab(this, this.tabHost, sb5.toString(), intent6, titledValue.label.length() > 0 ? titledValue.label : getString(R.string.tab_chat));
                        i2 = i7;
                        break;
                    case 7:
                        Intent intent7 = new Intent(this, wiki_WebPage.class);
                        intent7.putExtra("hardCodedData", titledValue.value);
                        StringBuilder sb6 = new StringBuilder();
                        sb6.append(str);
                        int i8 = i2 + 1;
                        sb6.append(i2);
                        DateUtil.addTab(this, this.tabHost, sb6.toString(), intent7, titledValue.label.length() > 0 ? titledValue.label : getString(R.string.tab_web));
                        i2 = i8;
                        break;
                    default:
                        break;
                }
            }
        }
        // The early return for a null entry list skips this, so only screens with tabs are
        // tracked.
        wikiApplication.analyticsTracker.trackPageView("/wiki_ArticleTabs");
    }

    /**
     * These lifecycle overrides only defer to TabActivity and add no behaviour.
     */
    @Override
    protected void onStart() {
        super.onStart();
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
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onChildTitleChanged(Activity activity, CharSequence charSequence) {
        super.onChildTitleChanged(activity, charSequence);
        // The window title follows whatever title the child activity in a tab sets.
        setTitle(charSequence);
    }

    @Override
    protected void onSaveInstanceState(Bundle bundle) {
        super.onSaveInstanceState(bundle);
    }

    @Override
    public void onWindowFocusChanged(boolean z) {
        super.onWindowFocusChanged(z);
    }
}
