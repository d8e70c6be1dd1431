/*
 * Starts screens the way the main menu does and follows each started Intent into the next
 * activity, covering search suggestions, the article tabs, the article WebView, random articles,
 * large-site tabs, the about text and Chinese script conversion. Pages are never rendered.
 * showPage hands a title to the screen's own WebViewClient between onPageStarted and
 * onPageFinished, as a WebView would after a load. pageTitle gets that title by fetching the
 * loaded URL over HTTP and reading its title element. Results are checked through the screen's
 * views, wikiApplication fields, the toast, started Intents and the History store.
 */
package fan.app.hungry.shark.free.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AutoCompleteTextView;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ListAdapter;
import android.widget.TabHost;
import android.widget.TextView;

import java.io.InputStream;
import java.lang.reflect.Method;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowTabHost;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWebView;

import fan.app.hungry.shark.free.android.activity.wiki_About;
import fan.app.hungry.shark.free.android.activity.wiki_ArticleBody;
import fan.app.hungry.shark.free.android.activity.wiki_ArticleTabs;
import fan.app.hungry.shark.free.android.activity.wiki_MainMenu;
import fan.app.hungry.shark.free.android.activity.wiki_SimpleTextEntry;
import fan.app.hungry.shark.free.android.activity.wiki_WebPage;
import fan.app.hungry.shark.free.android.database.History;
import fan.app.hungry.shark.free.android.model.TitledValue;

/** Search, articles, random article, a large site's tabs, about and Chinese script, from the main menu. */
public class ArticleScreensTest extends AppTest {

	private static Activity start(Class<? extends Activity> screen, Intent intent) {
		// Passing a null intent starts the screen the way a launcher would.
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Clicks a main-menu entry and starts the screen it asks for. */
	private static Activity fromMenu(int buttonId) {
		Activity menu = start(wiki_MainMenu.class, null);
		// The menu does not start the next screen itself in the test. Robolectric records the
		// Intent, and this helper starts that activity by hand.
		menu.findViewById(buttonId).performClick();
		Intent next = shadowOf(menu).getNextStartedActivity();
		return start(classOf(next), next);
	}

	private static Class<? extends Activity> classOf(Intent intent) {
		try {
			// An Intent naming an unknown class fails the test with an AssertionError rather than
			// a checked exception.
			return Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}

	private static ShadowTabHost.ShadowTabSpec tab(Activity tabs, int i) {
		// Tabs are tagged "tab" plus their index from 0. A null return means no tab has that
		// index, which the tests use to count tabs.
		TabHost.TabSpec spec = ((ShadowTabHost) Shadow.extract(((wiki_ArticleTabs) tabs).getTabHost())).getSpecByTag("tab" + i);
		return spec == null ? null : (ShadowTabHost.ShadowTabSpec) Shadow.extract(spec);
	}

	/** Starts the first tab's screen, the article. */
	private static wiki_ArticleBody article(Activity tabs) {
		// Tab 0 is always the article body in these tests, and its content Intent is started as
		// its own activity.
		return (wiki_ArticleBody) start(wiki_ArticleBody.class, tab(tabs, 0).getContentAsIntent());
	}

	private static wiki_ArticleBody openArticle(String title) {
		Activity menu = start(wiki_MainMenu.class, null);
		// openArticle sets the article on the shared application, so the tabs screen is started
		// with no Intent and reads it from there.
		wikiApplication.openArticle(menu, title);
		return article(start(wiki_ArticleTabs.class, null));
	}

	private static WebView web(Activity a, int id) {
		return (WebView) a.findViewById(id);
	}

	private static String fetch(String url) throws Exception {
		// This is a real HTTP request to the URL the screen loaded.
		HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
		try (InputStream in = c.getInputStream()) {
			return new String(in.readAllBytes(), StandardCharsets.UTF_8);
		}
	}

	/** The page's title as a browser reads it. */
	private static String pageTitle(String url) throws Exception {
		// DOTALL lets the title span several lines, and the lazy group stops at the first closing
		// tag.
		Matcher m = Pattern.compile("<title>(.*?)</title>", Pattern.DOTALL).matcher(fetch(url));
		assertTrue(m.find());
		// &amp; is replaced last so an escaped entity is not decoded twice. For example,
		// "&amp;lt;" becomes "&lt;" rather than "<".
		return m.group(1).replace("&lt;", "<").replace("&gt;", ">").replace("&quot;", "\"").replace("&amp;", "&");
	}

	/** Hands the page with this title to the screen's own WebViewClient, as the WebView would. */
	private static void showPage(WebView view, String title) {
		ShadowWebView s = shadowOf(view);
		String url = s.getLastLoadedUrl();
		WebViewClient client = s.getWebViewClient();
		// The title is pushed as the newest history entry between the two callbacks, so it is in
		// place when onPageFinished runs.
		client.onPageStarted(view, url, null);
		s.pushEntryToHistory(title);
		client.onPageFinished(view, url);
	}

	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	private static String newestInHistory() {
		// The tests treat a null result as "nothing stored", and entry 0 as the newest title.
		Vector<String> all = History.getAllHistory();
		return all == null ? null : all.get(0);
	}

	@Test
	public void searchSuggestsTitlesAndOkOpensTheArticle() throws Exception {
		Activity menu = start(wiki_MainMenu.class, null);
		menu.findViewById(R.id.main_search).performClick();
		Intent request = shadowOf(menu).getNextStartedActivity();
		Activity entry = start(wiki_SimpleTextEntry.class, request);
		AutoCompleteTextView field = (AutoCompleteTextView) entry.findViewById(R.id.entry_field);
		ListAdapter suggestions = field.getAdapter();
		((Filterable) suggestions).getFilter().filter("Eif");
		assertTrue(waitFor(() -> suggestions.getCount() > 0));
		assertEquals("Eiffel Tower", suggestions.getItem(0));
		// the worker's part alone leaves the shown list as it is; the UI thread takes the new one
		Filter filter = ((Filterable) suggestions).getFilter();
		// performFiltering is protected, so it is reached by reflection. Calling it alone skips
		// publishResults, which is why the shown list stays as it was.
		Method perform = Filter.class.getDeclaredMethod("performFiltering", CharSequence.class);
		perform.setAccessible(true);
		perform.invoke(filter, "Big");
		assertEquals("Eiffel Tower", suggestions.getItem(0));

		field.setText("Eiffel Tower");
		entry.findViewById(R.id.ok_button).performClick();
		assertTrue(entry.isFinishing());
		// The entry screen's result is fed back to the menu as the system would, and the menu then
		// opens the article tabs.
		shadowOf(menu).receiveResult(request, Activity.RESULT_OK, shadowOf(entry).getResultIntent());
		Intent tabs = shadowOf(menu).getNextStartedActivity();
		assertEquals(wiki_ArticleTabs.class.getName(), tabs.getComponent().getClassName());
		assertEquals("Eiffel Tower", wikiApplication.getGlobalQuery());
	}

	@Test
	public void emptyOrBlankSearchShakesAndStays() {
		// Every test here uses the value 1 for this extra.
		Intent intent = new Intent().putExtra("Special", 1);
		Activity entry = start(wiki_SimpleTextEntry.class, intent);
		AutoCompleteTextView field = (AutoCompleteTextView) entry.findViewById(R.id.entry_field);
		// Both the empty string and a string of spaces count as blank.
		for (String blank : new String[] { "", "   " }) {
			field.setText(blank);
			// The animation is cleared first, so a non-null animation after the click proves this
			// click started the shake.
			field.clearAnimation();
			entry.findViewById(R.id.ok_button).performClick();
			assertFalse(entry.isFinishing());
			assertNotNull(field.getAnimation());
		}
	}

	@Test
	public void readsAnArticleFromItsTabs() throws Exception {
		Activity menu = start(wiki_MainMenu.class, null);
		wikiApplication.openArticle(menu, "Eiffel Tower");
		Activity tabs = start(wiki_ArticleTabs.class, null);
		// An ordinary article has exactly five tabs in this order, and no tab at index 5.
		String[] labels = { "Article", "Images", "Videos", "News", "Tweets" };
		for (int i = 0; i < labels.length; i++) {
			assertEquals(labels[i], tab(tabs, i).getIndicatorLabel());
		}
		assertNull(tab(tabs, 5));

		wiki_ArticleBody body = article(tabs);
		WebView view = web(body, R.id.article_web_view);
		String url = shadowOf(view).getLastLoadedUrl();
		// The title goes at the end of the URL, form-encoded, so the space becomes "+".
		assertTrue(url, url.endsWith("&ti=Eiffel+Tower"));
		showPage(view, pageTitle(url));
		// After a normal page, the header shows the ready text and the action button offers
		// sharing.
		assertEquals(body.getString(R.string.readyText), text(body, R.id.article_title));
		assertEquals(View.VISIBLE, body.findViewById(R.id.article_action_button).getVisibility());
		assertEquals(body.getString(R.string.share), text(body, R.id.article_action_button));
		assertEquals("Eiffel Tower", wikiApplication.previousTitle);
		assertEquals("Eiffel Tower", newestInHistory());

		// refresh reloads the article
		view.loadUrl("about:blank");
		// The view was first pointed at about:blank, so matching URLs afterwards prove that
		// refresh loaded the article again.
		shadowOf(body).clickMenuItem(R.id.menu_refresh);
		assertEquals(url, shadowOf(view).getLastLoadedUrl());

		// a wiki link stays in the view; a link outside the wiki opens the browser
		WebViewClient client = shadowOf(view).getWebViewClient();
		// Links built on baseUrlWithQuery are kept inside the WebView.
		String link = wikiApplication.baseUrlWithQuery + "?Command=Wikimobile_GetArticle&ot=1&q=1&ti=Paris";
		client.shouldOverrideUrlLoading(view, link);
		assertEquals(link, shadowOf(view).getLastLoadedUrl());
		// Any other link is handed to the browser as an ACTION_VIEW Intent.
		client.shouldOverrideUrlLoading(view, "http://www.example.com/");
		Intent browser = shadowOf(body).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://www.example.com/", browser.getDataString());

		// a failed load shows the error page
		client.onReceivedError(view, -2, "no host", link);
		assertEquals(body.getString(R.string.errorText), text(body, R.id.article_title));
		assertEquals(body.getString(R.string.errorHtml), shadowOf(view).getLastLoadData().data);
	}

	@Test
	public void titleWithNoArticleShowsSearchResults() throws Exception {
		wiki_ArticleBody body = openArticle("Seine");
		WebView view = web(body, R.id.article_web_view);
		// For this title the fetched page leads to search results, so the share button is hidden
		// and nothing is stored in history.
		showPage(view, pageTitle(shadowOf(view).getLastLoadedUrl()));
		assertEquals(body.getString(R.string.searchResults), text(body, R.id.article_title));
		assertEquals(View.INVISIBLE, body.findViewById(R.id.article_action_button).getVisibility());
		assertNull(History.getAllHistory());
	}

	@Test
	public void randomArticleShowsAndStoresThePagesTitle() throws Exception {
		wiki_ArticleBody body = article(fromMenu(R.id.main_random));
		WebView view = web(body, R.id.article_web_view);
		String url = shadowOf(view).getLastLoadedUrl();
		// The random entry loads a URL with random=1 instead of a title.
		assertTrue(url, url.contains("&random=1"));
		String title = pageTitle(url);
		showPage(view, title);
		// The shown title is the text before the first "|||" separator.
		String shown = title.substring(0, title.indexOf("|||"));
		assertEquals(shown, wikiApplication.getGlobalQuery());
		assertEquals(shown, body.getTitle().toString());
		assertEquals(shown, newestInHistory());
	}

	@Test
	public void randomTitleTakesSpacesForUnderscores() {
		wiki_ArticleBody body = openArticle(org.robolectric.RuntimeEnvironment.getApplication().getString(R.string.random_article));
		// The title piece " Mount_Fuji " becomes "Mount Fuji", with surrounding spaces dropped and
		// underscores turned into spaces.
		showPage(web(body, R.id.article_web_view), " Mount_Fuji |||0|||false|||0|||0|||0|||9|||share");
		assertEquals("Mount Fuji", wikiApplication.getGlobalQuery());
		assertEquals("Mount Fuji", newestInHistory());
	}

	@Test
	public void missingCodedTitlePiecesShowTheErrorTextAndBadOnesThrow() {
		// A null title, a title with no separators and one with only seven pieces all fall back to
		// the error text. None of them goes back, finishes the screen or adds to history.
		String[] titles = { null, "Paris", "Paris|||0|||false|||0|||0|||0|||9" };
		for (String title : titles) {
			wiki_ArticleBody body = openArticle("Paris");
			WebView view = web(body, R.id.article_web_view);
			showPage(view, title);
			assertEquals(title, body.getString(R.string.errorText), text(body, R.id.article_title));
			assertEquals(View.INVISIBLE, body.findViewById(R.id.article_action_button).getVisibility());
			assertFalse(body.isFinishing());
			assertEquals(0, shadowOf(view).getGoBackInvocations());
		}
		assertNull(History.getAllHistory());
		// A piece that should be a number but is not makes NumberFormatException escape from the
		// page callback.
		for (String bad : new String[] { "Paris|||x|||false|||0|||0|||0|||9|||share", "Paris|||0|||false|||0|||0|||1|||many|||share" }) {
			try {
				showPage(web(openArticle("Paris"), R.id.article_web_view), bad);
				fail(bad);
			} catch (NumberFormatException expected) {
			}
		}
	}

	@Test
	public void blockedArticleShowsTheMessageAndGoesBackOrCloses() throws Exception {
		wiki_ArticleBody body = openArticle("Pigalle");
		WebView view = web(body, R.id.article_web_view);
		// With back history available, a blocked page shows a toast and goes back once instead of
		// closing.
		shadowOf(view).setCanGoBack(true);
		showPage(view, pageTitle(shadowOf(view).getLastLoadedUrl()));
		assertEquals(body.getString(R.string.blockedMessage), ShadowToast.getTextOfLatestToast());
		assertEquals(1, shadowOf(view).getGoBackInvocations());
		assertFalse(body.isFinishing());
		assertNull(History.getAllHistory());

		body = openArticle("Pigalle");
		view = web(body, R.id.article_web_view);
		// Without back history, the screen finishes instead.
		showPage(view, pageTitle(shadowOf(view).getLastLoadedUrl()));
		assertTrue(body.isFinishing());
	}

	@Test
	public void largeSiteHasOneTabPerEntryAndItsWebPage() {
		wikiApplication.isLargeSite = true;
		// Four entries are given, and the assertions show the tabs they produce. The second entry
		// gets no tab. The third becomes a web page tab labelled "Site". The fourth has an empty
		// label and becomes an "Images" tab carrying "Tokyo" as its data.
		wikiApplication.siteEntries = new TitledValue[] { new TitledValue(0, "Paris", "Home"),
				new TitledValue(5, "skipped", "None"), new TitledValue(7, "http://www.example.com/page [SCALE:80]", "Site"),
				new TitledValue(2, "Tokyo", "") };
		Activity tabs = fromMenu(R.id.main_site);
		assertEquals("Home", tab(tabs, 0).getIndicatorLabel());
		assertEquals("Site", tab(tabs, 1).getIndicatorLabel());
		assertEquals("Images", tab(tabs, 2).getIndicatorLabel());
		assertEquals("Tokyo", tab(tabs, 2).getContentAsIntent().getStringExtra("hardCodedData"));
		assertNull(tab(tabs, 3));

		wiki_ArticleBody body = article(tabs);
		assertTrue(shadowOf(web(body, R.id.article_web_view)).getLastLoadedUrl().endsWith("&ti=Paris"));

		ActivityController<wiki_WebPage> pageController = Robolectric.buildActivity(wiki_WebPage.class, tab(tabs, 1).getContentAsIntent()).setup();
		Activity page = pageController.get();
		WebView view = web(page, R.id.web_view);
		// The " [SCALE:80]" suffix is removed before the URL is loaded.
		assertEquals("http://www.example.com/page", shadowOf(view).getLastLoadedUrl());
		// a link followed in the page stays when the screen comes back, or is recreated with its history
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "http://www.example.com/next");
		shadowOf(view).pushEntryToHistory("http://www.example.com/next");
		// A followed link has to survive pausing and resuming, and also recreation through the
		// saved history.
		pageController.pause().resume();
		assertEquals("http://www.example.com/next", shadowOf(view).getLastLoadedUrl());
		page = pageController.recreate().get();
		view = web(page, R.id.web_view);
		assertEquals("http://www.example.com/next", shadowOf(view).getLastLoadedUrl());
		// market: links leave the app through a started Intent.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, "market://details?id=x.y");
		Intent market = shadowOf(page).getNextStartedActivity();
		assertEquals("market://details?id=x.y", market.getDataString());
	}

	@Test
	public void aboutShowsVersionAndAppName() {
		Activity about = fromMenu(R.id.main_about);
		assertTrue(about instanceof wiki_About);
		String text = text(about, R.id.about_text);
		// The version and app name are filled into the text, and none of the placeholder markers
		// may remain.
		assertTrue(text, text.contains("1.00"));
		assertTrue(text, text.contains(about.getString(R.string.app_name)));
		assertFalse(text, text.contains("X.XX") || text.contains("xyxyxy"));
	}

	@Test
	@Config(qualifiers = "b+zh+Hant+TW")
	public void chineseTitlesTakeTraditionalScriptInTaiwan() {
		assertEquals(10, wikiApplication.language);
		wiki_ArticleBody body = openArticle("东京");
		WebView view = web(body, R.id.article_web_view);
		// onPageStarted alone is enough to turn the simplified title 东京 into the traditional 東京.
		shadowOf(view).getWebViewClient().onPageStarted(view, shadowOf(view).getLastLoadedUrl(), null);
		assertEquals("東京", wikiApplication.getGlobalQuery());
	}
}
