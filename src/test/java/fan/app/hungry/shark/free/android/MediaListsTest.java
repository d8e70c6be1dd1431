/*
 * Exercises the news, tweet, video and image screens of the article opened before each test,
 * checking rows, links, thumbnails and the upgrade lock through the real activities. Each screen's
 * adapter fills from the network after setup, so tests poll with waitFor until items arrive, and
 * thumbnails start loading when getView builds a row. Rows at or past
 * wikiApplication.upgradeThreshold are locked for an unpaid user: they draw an extra layer over
 * the thumbnail and a tap opens the upgrade dialog instead of an activity. Native graphics mode
 * lets downloaded bytes decode into real bitmaps.
 */
package fan.app.hungry.shark.free.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.LayerDrawable;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.view.View;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import fan.app.hungry.shark.free.android.activity.wiki_GoogleImages;
import fan.app.hungry.shark.free.android.activity.wiki_News;
import fan.app.hungry.shark.free.android.activity.wiki_TwitterTweets;
import fan.app.hungry.shark.free.android.activity.wiki_YouTubeVideos;
import fan.app.hungry.shark.free.android.adapter.GalleryAdapter;
import fan.app.hungry.shark.free.android.adapter.ResultItem;
import fan.app.hungry.shark.free.android.adapter.TwitterListAdapter;
import fan.app.hungry.shark.free.android.adapter.VideoListAdapter;
import fan.app.hungry.shark.free.android.adapter.YouTubeListAdapter;
import fan.app.hungry.shark.free.android.billing.BillingManager;
import fan.app.hungry.shark.free.android.model.ItemDetails;
import fan.app.hungry.shark.free.android.model.Record;
import fan.app.hungry.shark.free.android.network.HttpRequestThread;

import java.lang.reflect.Field;
import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** News, tweets, videos and images of a title, through the real screens against the stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaListsTest extends AppTest {

	@Before
	public void openParis() {
		// Cached adapters are cleared so every screen fetches fresh results instead of reusing
		// another test's.
		wikiApplication.imageAdapters.clear();
		wikiApplication.videoAdapters.clear();
		wikiApplication.newsAdapters.clear();
		wikiApplication.tweetAdapters.clear();
		// Sets the article title every media screen searches for.
		wikiApplication.openArticle(null, "Paris");
	}

	/**
	 * Only for the screens that are ListActivity subclasses; the image screen uses a Gallery
	 * instead.
	 */
	private static ListView list(ActivityController<?> c) {
		return ((android.app.ListActivity) c.get()).getListView();
	}

	@Test
	public void newsRowOpensItsLinkAndLoadsItsThumbnail() {
		ActivityController<wiki_News> c = Robolectric.buildActivity(wiki_News.class).setup();
		YouTubeListAdapter adapter = (YouTubeListAdapter) list(c).getAdapter();
		assertTrue(waitFor(() -> adapter.records.size() > 0));
		Record news = adapter.records.get(0);
		adapter.getView(0, null, list(c));
		assertTrue(waitFor(() -> news.thumbnail != null));
		// A decoded thumbnail is kept within 150 by 100 pixels.
		assertTrue(news.thumbnail.getWidth() <= 150 && news.thumbnail.getHeight() <= 100);
		// Window focus un-pauses the adapter.
		c.windowFocusChanged(true);
		assertTrue(!adapter.paused);

		shadowOf(list(c)).performItemClick(0);
		// A tap on a news row opens its articleUrl with ACTION_VIEW.
		Intent browser = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(news.articleUrl, browser.getDataString());

		// recreated: the cached adapter comes back, not a new fetch
		ActivityController<wiki_News> again = Robolectric.buildActivity(wiki_News.class).setup();
		// Same adapter object, not merely equal content.
		assertTrue(list(again).getAdapter() == adapter);
	}

	/**
	 * Waits for the adapter to hold at least one tweet before returning it.
	 */
	private static TwitterListAdapter tweets(ActivityController<wiki_TwitterTweets> c) {
		TwitterListAdapter adapter = (TwitterListAdapter) list(c).getAdapter();
		assertTrue(waitFor(() -> adapter.items.size() > 0));
		return adapter;
	}

	/**
	 * Builds a fresh row for the position and returns its tweet text with spans.
	 */
	private static Spanned tweetText(ActivityController<wiki_TwitterTweets> c, int position) {
		return (Spanned) ((TextView) tweets(c).getView(position, null, list(c)).findViewById(R.id.tweet_text)).getText();
	}

	@Test
	public void tweetsHighlightTheQueryAndLockPastTheThreshold() {
		ActivityController<wiki_TwitterTweets> c = Robolectric.buildActivity(wiki_TwitterTweets.class).setup();
		TwitterListAdapter adapter = tweets(c);
		Spanned spanned = tweetText(c, 0);
		// The query word is marked bold inside the tweet text.
		StyleSpan[] bold = spanned.getSpans(0, spanned.length(), StyleSpan.class);
		assertTrue(bold.length > 0);
		assertEquals("Paris", spanned.subSequence(spanned.getSpanStart(bold[0]), spanned.getSpanEnd(bold[0])).toString());

		// unpaid: the shipped number of free rows, then the footer that opens the upgrade offer
		int free = wikiApplication.upgradeThreshold;
		// There must be more tweets than the free count for the lock to show.
		assertTrue(adapter.items.size() > free);
		// getCount reports the free rows plus one footer row, whose id is
		// BillingManager.UPGRADE_ITEM_ID.
		assertEquals(free + 1, adapter.getCount());
		assertEquals(BillingManager.UPGRADE_ITEM_ID, adapter.getItemId(free));
		shadowOf(list(c)).performItemClick(free);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		// The footer tap opens a dialog and starts no activity.
		assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void tweetWithALinkIsColouredAndOpensItAndOneWithoutIsNot() {
		ActivityController<wiki_TwitterTweets> c = Robolectric.buildActivity(wiki_TwitterTweets.class).setup();
		TwitterListAdapter adapter = tweets(c);
		// -1 means no tweet without a link has been seen yet.
		int plain = -1;
		// Collects each link's scheme followed by a space, for example "http https ".
		String schemes = "";
		for (int linked = 0; linked < wikiApplication.upgradeThreshold; linked++) {
			String link = adapter.items.get(linked).source;
			// An empty source marks a tweet with no link.
			if (link.length() == 0) {
				plain = linked;
				continue;
			}
			schemes += link.substring(0, link.indexOf(':')) + " ";
			Spanned text = tweetText(c, linked);
			ForegroundColorSpan[] colour = text.getSpans(0, text.length(), ForegroundColorSpan.class);
			// The link is the only coloured span and covers exactly the link text.
			assertEquals(1, colour.length);
			assertEquals(link, text.subSequence(text.getSpanStart(colour[0]), text.getSpanEnd(colour[0])).toString());
			shadowOf(list(c)).performItemClick(linked);
			assertEquals(link, shadowOf(c.get()).getNextStartedActivity().getDataString());
		}
		// The free rows must include a plain tweet and links with both the http and https schemes.
		assertTrue(plain >= 0 && schemes.contains("http ") && schemes.contains("https "));

		Spanned plainText = tweetText(c, plain);
		assertEquals(0, plainText.getSpans(0, plainText.length(), ForegroundColorSpan.class).length);
		shadowOf(list(c)).performItemClick(plain);
		// A tweet without a link starts nothing when tapped.
		assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void videoRowShowsDurationAndPlays() {
		ActivityController<wiki_YouTubeVideos> c = Robolectric.buildActivity(wiki_YouTubeVideos.class).setup();
		VideoListAdapter adapter = (VideoListAdapter) list(c).getAdapter();
		assertTrue(waitFor(() -> adapter.items.size() > 0));
		ItemDetails video = adapter.items.get(0);
		View row = adapter.getView(0, null, list(c));
		assertEquals(c.get().getString(R.string.share), ((TextView) row.findViewById(R.id.actionButton)).getText().toString());
		// The view count may show in its own view or inside the subtitle text.
		assertTrue(((TextView) row.findViewById(R.id.viewCount)).getText().length() > 0
				|| ((TextView) row.findViewById(R.id.subtitle)).getText().toString().contains("views"));

		shadowOf(list(c)).performItemClick(0);
		Intent play = shadowOf(c.get()).getNextStartedActivity();
		// Tapping a video row starts an intent whose data is the video's link.
		assertEquals(video.link, play.getDataString());
	}

	@Test
	public void imagesShowTheChosenPictureAsItArrives() {
		// visible() attaches the window so the gallery lays out and its selection drives the large
		// image view.
		ActivityController<wiki_GoogleImages> c = Robolectric.buildActivity(wiki_GoogleImages.class).setup().visible();
		Gallery gallery = (Gallery) c.get().findViewById(R.id.gallery);
		GalleryAdapter adapter = (GalleryAdapter) gallery.getAdapter();
		assertTrue(waitFor(() -> adapter.items.size() > 0));
		adapter.getView(0, null, gallery);
		// Waits until the first item's loadState reaches 2, after which the large image view holds
		// a BitmapDrawable.
		assertTrue(waitFor(() -> adapter.items.get(0).loadState == 2));
		ImageView image = (ImageView) c.get().findViewById(R.id.image_view);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void imageTapSharesTheChosenImageAndALockedOneOpensTheOffer() {
		ActivityController<wiki_GoogleImages> c = Robolectric.buildActivity(wiki_GoogleImages.class).setup();
		Gallery gallery = (Gallery) c.get().findViewById(R.id.gallery);
		GalleryAdapter adapter = (GalleryAdapter) gallery.getAdapter();
		// Needs more items than the threshold so a locked position exists.
		assertTrue(waitFor(() -> adapter.items.size() > wikiApplication.upgradeThreshold));
		ImageView image = (ImageView) c.get().findViewById(R.id.image_view);
		image.performClick();
		// posted through the server as an image share (action 3), or by the feed dialog once rate-limited
		assertTrue(waitFor(() -> HttpRequestThread.getThreads().isEmpty()
				&& ("Picture posted.".equals(ShadowToast.getTextOfLatestToast())
						|| "Status posted.".equals(ShadowToast.getTextOfLatestToast()))));

		// Selects the first locked position, equal to the threshold.
		gallery.setSelection(wikiApplication.upgradeThreshold);
		image.performClick();
		assertTrue(ShadowAlertDialog.getLatestAlertDialog().isShowing());
		// The upgrade dialog is shown and the analytics tracker records the upgrade flow event for
		// this tab.
		assertTrue(wikiApplication.analyticsTracker.events.toString().contains("Started upgrade flow in Images tab"));
	}

	@Test
	public void failedFullImageFallsBackToThumbnailThenFailedPicture() throws Exception {
		ActivityController<wiki_GoogleImages> c = Robolectric.buildActivity(wiki_GoogleImages.class).setup();
		Gallery gallery = (Gallery) c.get().findViewById(R.id.gallery);
		GalleryAdapter adapter = (GalleryAdapter) gallery.getAdapter();
		assertTrue(waitFor(() -> adapter.items.size() > 0));
		adapter.getView(0, null, gallery);
		// the screen's own picture requests end first: their ids are positions, as the new items' are
		assertTrue(waitFor(() -> adapter.items.get(0).loadState == 2 && HttpRequestThread.getThreads().isEmpty()));
		// A thumbnail address already shown to load.
		String good = adapter.items.get(0).url;
		Vector<String> titles = new Vector<String>(), thumbs = new Vector<String>(), images = new Vector<String>();
		// Item a gets a thumbnail that loads and a full image that does not; item b gets neither.
		titles.add("a"); thumbs.add(good); images.add("http://images.wiki.example/missing.png");
		titles.add("b"); thumbs.add("http://images.wiki.example/missing2.png"); images.add("http://images.wiki.example/missing3.png");
		// Clearing first makes positions 0 and 1 the two new items.
		adapter.items.clear();
		adapter.setItems(titles, thumbs, images);
		ResultItem a = adapter.items.get(0), b = adapter.items.get(1);
		// Selecting b makes the large image view follow b.
		gallery.setSelection(1);
		adapter.getView(0, null, gallery);
		adapter.getView(1, null, gallery);
		// Each poll rebuilds any row whose loadState is 3 so its next load step starts; it ends
		// when a reaches 5 and b reaches 6.
		assertTrue(waitFor(() -> {
			if (a.loadState == 3) adapter.getView(0, null, gallery);
			if (b.loadState == 3) adapter.getView(1, null, gallery);
			return a.loadState == 5 && b.loadState == 6;
		}));
		// the chosen image, whose pictures both failed, shows the failed picture
		Field res = ImageView.class.getDeclaredField("mResource");
		res.setAccessible(true);
		assertEquals(R.drawable.image_failed, res.getInt(c.get().findViewById(R.id.image_view)));
	}

	@Test
	public void thumbnailSizeBoundsAndUndecodablePictureMarkTheRowFailed() throws Exception {
		ActivityController<wiki_News> c = Robolectric.buildActivity(wiki_News.class).setup();
		YouTubeListAdapter adapter = (YouTubeListAdapter) list(c).getAdapter();
		assertTrue(waitFor(() -> adapter.records.size() > 0));
		Record news = adapter.records.get(0);
		news.thumbnail = null;
		// 80001 bytes exceed the size limit and the row is marked failed.
		adapter.onRequestDone(reply(news.sequence, new byte[80001]));
		assertTrue(news.thumbnailFailed);
		news.thumbnailFailed = false;
		// Four bytes are too few to be a picture.
		adapter.onRequestDone(reply(news.sequence, new byte[4]));
		assertTrue(news.thumbnailFailed);
		news.thumbnailFailed = false;
		// Bytes that do not decode leave the thumbnail null and mark the row failed.
		adapter.onRequestDone(reply(news.sequence, "not a picture at all".getBytes()));
		assertTrue(news.thumbnailFailed && news.thumbnail == null);
		// the failed picture shows, and is asked again once scrolling stops
		adapter.onScrollStateChanged(list(c), android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		// An idle scroll state clears both the failed and the requested flags so the thumbnail is
		// asked for again.
		assertTrue(!news.thumbnailFailed && !news.thumbnailRequested);
	}

	@Test
	public void lockedRowsPastTheThresholdForAnUnpaidUser() {
		int locked = wikiApplication.upgradeThreshold;
		for (Class<? extends android.app.ListActivity> screen : java.util.Arrays.asList(wiki_YouTubeVideos.class, wiki_News.class)) {
			ActivityController<? extends android.app.ListActivity> c = Robolectric.buildActivity(screen).setup();
			android.widget.ListAdapter adapter = list(c).getAdapter();
			assertTrue(waitFor(() -> adapter.getCount() > locked));
			// The last free row and the first locked row are built and compared.
			ImageView free = (ImageView) adapter.getView(locked - 1, null, list(c)).findViewById(R.id.thumbnail);
			ImageView thumb = (ImageView) adapter.getView(locked, null, list(c)).findViewById(R.id.thumbnail);
			// A free thumbnail has one layer; a locked one has a second layer drawn over it.
			assertEquals(1, ((LayerDrawable) free.getDrawable()).getNumberOfLayers());
			assertEquals(2, ((LayerDrawable) thumb.getDrawable()).getNumberOfLayers());
			// Clearing earlier dialogs ensures the check sees only one opened by this click.
			ShadowAlertDialog.reset();
			shadowOf(list(c)).performItemClick(locked);
			assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
			assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
		}
	}

	@Test
	public void durationText() {
		ActivityController<wiki_YouTubeVideos> c = Robolectric.buildActivity(wiki_YouTubeVideos.class).setup();
		VideoListAdapter adapter = (VideoListAdapter) list(c).getAdapter();
		assertTrue(waitFor(() -> adapter.items.size() > 0));
		ItemDetails video = adapter.items.get(0);
		// 45 uses the seconds text with "XX" replaced; 75 gives 01:15; 3600 gives 01:00:00; 3725,
		// one hour two minutes five seconds, gives 01:02:05.
		int[] seconds = {45, 75, 3600, 3725};
		String[] shown = {c.get().getString(R.string.seconds_format).replace("XX", "45"), "01:15", "01:00:00", "01:02:05"};
		for (int i = 0; i < seconds.length; i++) {
			video.durationSeconds = seconds[i];
			View row = adapter.getView(0, null, list(c));
			assertEquals(shown[i], ((TextView) row.findViewById(R.id.duration)).getText().toString());
		}
	}
}
