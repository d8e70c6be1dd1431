/*
 * Drives the article list screens (popular, the three trending time frames, the live feed and near
 * me) through Robolectric, then checks what their ArticleListAdapter holds and what each row
 * shows. Before each test, clearCaches resets the static adapter caches and location state on
 * wikiApplication, wiki_NearMe and LocationFinder, because the screens reuse them from one run to
 * the next. The helpers find a screen's list and wait until its adapter has items. They also
 * render one row's detail text and click the first row to check that it opens the article. The
 * last two tests call onRequestDone directly with built replies to check status handling and
 * recovery from a failed picture.
 */
package fan.app.hungry.shark.free.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TabHost;
import android.widget.TextView;

import fan.app.hungry.shark.free.android.activity.wiki_ArticleTabs;
import fan.app.hungry.shark.free.android.activity.wiki_LiveFeed;
import fan.app.hungry.shark.free.android.activity.wiki_NearMe;
import fan.app.hungry.shark.free.android.activity.wiki_Popular;
import fan.app.hungry.shark.free.android.activity.wiki_Trending;
import fan.app.hungry.shark.free.android.activity.wiki_TrendingTabs;
import fan.app.hungry.shark.free.android.adapter.ArticleListAdapter;
import fan.app.hungry.shark.free.android.locale.LocaleInfo;
import fan.app.hungry.shark.free.android.location.LocationFinder;
import fan.app.hungry.shark.free.android.model.ScoredItem;
import fan.app.hungry.shark.free.android.network.HttpRequestThread;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.time.Duration;
import java.lang.reflect.Field;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLocationManager;
import org.robolectric.shadows.ShadowToast;

/** Popular, trending, live feed and near me, through the real screens against the stand-in. */
public class ArticleListsTest extends AppTest {

	/**
	 * These fields are static or live on the shared application, so they outlive a test. Without
	 * this reset, a screen could pick up an earlier test's adapter and skip its own fetch.
	 */
	@Before
	public void clearCaches() {
		wikiApplication.liveFeedAdapter = null;
		wikiApplication.popularAdapter = null;
		// There is one slot per trending time frame, 0 to 2, which is the TimeFrame extra each
		// trending tab carries.
		wikiApplication.trendingAdapters = new ArticleListAdapter[3];
		wiki_NearMe.cachedAdapter = null;
		wikiApplication.latLon = null;
		// nearMeWithNoProviderOffersARetry expects this value to be left unchanged when no
		// provider is enabled.
		LocationFinder.requestMode = -98;
		LocationFinder.dialog = null;
	}

	private static ListView list(ActivityController<?> c) {
		// The cast holds only for screens that are ListActivity subclasses, which all the list
		// screens here are.
		return ((android.app.ListActivity) c.get()).getListView();
	}

	private static ArticleListAdapter loaded(ActivityController<?> c) {
		ArticleListAdapter adapter = (ArticleListAdapter) list(c).getAdapter();
		// assertTrue fails the test if waitFor gives up before the adapter has at least one item.
		assertTrue(waitFor(() -> adapter.items.size() > 0));
		return adapter;
	}

	private static String detail(ActivityController<?> c, ArticleListAdapter adapter, int pos) {
		// Each call builds a fresh row with no view to reuse, so the text reflects LocaleInfo as
		// it is at that moment. The near-me test depends on this when it switches country between
		// two calls.
		return ((TextView) adapter.getView(pos, null, list(c)).findViewById(R.id.article_detail)).getText().toString();
	}

	private static void opensArticle(ActivityController<?> c, ScoredItem item) {
		// Only row 0 is clicked, so callers must pass the adapter's first item.
		shadowOf(list(c)).performItemClick(0);
		Intent next = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(wiki_ArticleTabs.class.getName(), next.getComponent().getClassName());
		assertEquals(item.title, wikiApplication.getGlobalQuery());
	}

	@Test
	public void popularListsViewCountsAndOpensTheArticle() {
		ActivityController<wiki_Popular> c = Robolectric.buildActivity(wiki_Popular.class).setup();
		ArticleListAdapter adapter = loaded(c);
		ScoredItem first = adapter.items.get(0);
		assertEquals("Paris", first.title);
		// A popular row's detail is the item's order value followed by " views".
		assertEquals(first.order + " views", detail(c, adapter, 0));
		opensArticle(c, first);
		// recreated: the cached adapter comes back without a new fetch
		c.pause().stop().destroy();
		ActivityController<wiki_Popular> again = Robolectric.buildActivity(wiki_Popular.class).setup();
		assertSame(adapter, list(again).getAdapter());
	}

	@Test
	public void trendingHasThreeTabsEachWithItsList() {
		ActivityController<wiki_TrendingTabs> tabs = Robolectric.buildActivity(wiki_TrendingTabs.class).setup();
		TabHost host = tabs.get().getTabHost();
		for (int tf = 0; tf < 3; tf++) {
			// Tab tags run from "tab1" to "tab3" and carry TimeFrame 0 to 2. For example, tf 2
			// reads the tab tagged "tab3" and expects the extra 2.
			Intent intent = shadowOf(shadowOf(host).getSpecByTag("tab" + (tf + 1))).getContentAsIntent();
			assertEquals(tf, intent.getIntExtra("TimeFrame", -1));
			ActivityController<wiki_Trending> c = Robolectric.buildActivity(wiki_Trending.class, intent).setup();
			ArticleListAdapter adapter = loaded(c);
			// Each trending screen stores its adapter in the application slot for its own time
			// frame.
			assertSame(wikiApplication.trendingAdapters[tf], adapter);
			if (tf == 2) {
				opensArticle(c, adapter.items.get(0));
			}
		}
		// The frames must not share one adapter.
		assertNotSame(wikiApplication.trendingAdapters[0], wikiApplication.trendingAdapters[1]);
	}

	@Test
	public void liveFeedMovesOneHeldBackItemAboutEveryOneAndAHalfSeconds() {
		ActivityController<wiki_LiveFeed> c = Robolectric.buildActivity(wiki_LiveFeed.class).setup();
		// Window focus is delivered as a shown screen would receive it, before the clock is moved.
		c.windowFocusChanged(true);
		ArticleListAdapter adapter = loaded(c);
		// At first only one item is shown and the rest wait in pendingItems.
		assertEquals(1, adapter.items.size());
		int held = adapter.pendingItems.size();
		assertTrue(held > 1);
		// The next item to move in is the last pending element, and it lands at the top of the
		// list.
		ScoredItem next = adapter.pendingItems.lastElement();
		// the clock in 250 ms steps: the times at which an item moves in
		java.util.List<Integer> moves = new java.util.ArrayList<>();
		// The loop moves the clock in 250 ms steps for at most 4 s and stops after two moves. For
		// example, a first move at 1000 ms must be followed by the second at 2500 ms.
		for (int ms = 250; ms <= 4000 && moves.size() < 2; ms += 250) {
			int before = adapter.items.size();
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(250));
			// No single 250 ms step may move in more than one item.
			assertTrue(adapter.items.size() - before <= 1);
			if (adapter.items.size() > before) {
				moves.add(ms);
			}
			// Right after the first move, the held-back item is at index 0 and pending has shrunk
			// by one.
			if (moves.size() == 1 && adapter.items.size() == 2) {
				assertSame(next, adapter.items.get(0));
				assertEquals(held - 1, adapter.pendingItems.size());
			}
		}
		assertEquals(2, moves.size());
		assertTrue(moves.get(0) <= 1500);
		assertEquals(1500, moves.get(1) - moves.get(0));
	}

	@Test
	public void nearMeListsNearbyArticlesInMilesForTheUsAndKmElsewhere() {
		// The shadow lets the test switch the network provider on and push a location fix.
		ShadowLocationManager locations = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
		ActivityController<wiki_NearMe> c = Robolectric.buildActivity(wiki_NearMe.class).setup();
		// With a provider enabled, setup changes requestMode to 1.
		assertEquals(1, LocationFinder.requestMode);
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		// These coordinates are in central Paris, so Paris is expected as the nearest article.
		here.setLatitude(48.857);
		here.setLongitude(2.35);
		here.setTime(System.currentTimeMillis());
		locations.simulateLocation(here);
		ArticleListAdapter adapter = loaded(c);
		ScoredItem first = adapter.items.get(0);
		assertEquals("Paris", first.title);
		// weight is the distance in km, and rows are ordered from nearest to farthest.
		assertTrue(adapter.items.get(1).weight >= first.weight);
		// LocaleInfo.country is static, so it is restored in finally even when an assertion fails.
		String country = LocaleInfo.country;
		try {
			LocaleInfo.country = "US";
			// US rows convert km to miles with the factor 0.621371192. For example, a weight of
			// 2.0 shows decimalFormat's rendering of 1.242742384 followed by " miles away".
			assertEquals(LocaleInfo.decimalFormat.format(first.weight * 0.621371192) + " miles away", detail(c, adapter, 0));
			LocaleInfo.country = "FR";
			assertEquals(LocaleInfo.decimalFormat.format(first.weight) + " km away", detail(c, adapter, 0));
		} finally {
			LocaleInfo.country = country;
		}
		opensArticle(c, first);
	}

	@Test
	public void nearMeWithNoProviderOffersARetry() {
		ShadowLocationManager locations = shadowOf(RuntimeEnvironment.getApplication().getSystemService(LocationManager.class));
		locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
		ActivityController<wiki_NearMe> c = Robolectric.buildActivity(wiki_NearMe.class).setup();
		// With no provider enabled, setup shows an alert instead of asking for a location.
		AlertDialog retry = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(c.get().getString(R.string.noLocationProvider), shadowOf(retry).getMessage().toString());
		assertEquals(-98, LocationFinder.requestMode);
		// Retrying while the provider is still off has to raise a fresh dialog with the same
		// message.
		retry.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertNotSame(retry, ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(c.get().getString(R.string.noLocationProvider),
				shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
	}

	@Test
	public void replyLayoutsCutOffStatusNineAndOtherStatus() throws Exception {
		ActivityController<wiki_Popular> c = Robolectric.buildActivity(wiki_Popular.class).setup();
		loaded(c);
		ByteArrayOutputStream b = new ByteArrayOutputStream();
		DataOutputStream o = new DataOutputStream(b);
		// Status byte 0 is followed by a count of 3 but only one string. Reading runs past the
		// end, and the EOFException name appears in the toast.
		o.writeByte(0);
		o.writeInt(3);
		o.writeUTF("Only");
		c.get().onRequestDone(reply(1L, b.toByteArray()));
		assertTrue(ShadowToast.getTextOfLatestToast().contains("EOFException"));
		b.reset();
		// Status 9 is followed by a UTF string that is shown as the toast text unchanged.
		o.writeByte(9);
		o.writeUTF("Server says hello");
		c.get().onRequestDone(reply(1L, b.toByteArray()));
		assertEquals("Server says hello", ShadowToast.getTextOfLatestToast());
		// Any other status byte produces the generic "Failed with status=" toast.
		c.get().onRequestDone(reply(1L, new byte[] { 5 }));
		assertEquals("Failed with status=5", ShadowToast.getTextOfLatestToast());
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void failedPictureShowsItsPlaceholderAndIsAskedAgainWhenScrollingStops() throws Exception {
		ActivityController<wiki_Popular> c = Robolectric.buildActivity(wiki_Popular.class).setup();
		ArticleListAdapter adapter = loaded(c);
		ScoredItem item = adapter.items.get(0);
		// The image is cleared so the test can tell that the failed reply left none behind.
		item.image = null;
		// The reply is matched to the item by its id, and its bytes are not an image.
		adapter.onRequestDone(reply(item.id, "not a picture at all".getBytes()));
		assertTrue(item.imageFailed && item.image == null);
		ImageView image = (ImageView) adapter.getView(0, null, list(c)).findViewById(R.id.article_image);
		// ImageView keeps the resource id it was given in a private field, which is read by
		// reflection to see which drawable the row used.
		Field res = ImageView.class.getDeclaredField("mResource");
		res.setAccessible(true);
		assertEquals(R.drawable.image_placeholder, res.getInt(image));
		// Once scrolling comes to rest, failed pictures have their failed and requested flags
		// cleared so they are fetched again.
		adapter.onScrollStateChanged(list(c), AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(!item.imageFailed && !item.imageRequested);
	}
}
