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

import java.util.Vector;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

/** News, tweets, videos and images of a title, through the real screens against the stand-in. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class MediaListsTest extends AppTest {

	@Before
	public void openParis() {
		wikiApplication.cacheA.clear();
		wikiApplication.cacheB.clear();
		wikiApplication.cacheC.clear();
		wikiApplication.cacheD.clear();
		wikiApplication.upgradeThreshold = 10;
		wikiApplication.openArticle(null, "Paris");
	}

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
		assertTrue(news.thumbnail.getWidth() <= 150 && news.thumbnail.getHeight() <= 100);

		shadowOf(list(c)).performItemClick(0);
		Intent browser = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals(news.category, browser.getDataString());

		// recreated: the cached adapter comes back, not a new fetch
		ActivityController<wiki_News> again = Robolectric.buildActivity(wiki_News.class).setup();
		assertTrue(list(again).getAdapter() == adapter);
	}

	@Test
	public void tweetsHighlightTheQueryAndLockPastTheThreshold() {
		wikiApplication.upgradeThreshold = 1;
		ActivityController<wiki_TwitterTweets> c = Robolectric.buildActivity(wiki_TwitterTweets.class).setup();
		TwitterListAdapter adapter = (TwitterListAdapter) list(c).getAdapter();
		assertTrue(waitFor(() -> adapter.items.size() > 1));
		int first = adapter.items.get(0).text.contains("Paris") ? 0 : 1;
		TextView text = (TextView) adapter.getView(first, null, list(c)).findViewById(R.id.tweet_text);
		Spanned spanned = (Spanned) text.getText();
		StyleSpan[] bold = spanned.getSpans(0, spanned.length(), StyleSpan.class);
		assertTrue(bold.length > 0);
		assertEquals("Paris", spanned.subSequence(spanned.getSpanStart(bold[0]), spanned.getSpanEnd(bold[0])).toString());

		// a tweet with a link: the link is coloured and the row opens it
		fan.app.hungry.shark.free.android.model.ResultItem tweet = adapter.items.get(0);
		tweet.source = "http://t.wiki.example/1";
		tweet.text = tweet.text + " " + tweet.source;
		Spanned linked = (Spanned) ((TextView) adapter.getView(0, null, list(c)).findViewById(R.id.tweet_text)).getText();
		assertEquals(1, linked.getSpans(0, linked.length(), ForegroundColorSpan.class).length);
		shadowOf(list(c)).performItemClick(0);
		assertEquals(tweet.source, shadowOf(c.get()).getNextStartedActivity().getDataString());

		// unpaid: one free row, then the footer that opens the upgrade offer
		assertEquals(2, adapter.getCount());
		assertEquals(BillingManager.UPGRADE_ITEM_ID, adapter.getItemId(1));
		shadowOf(list(c)).performItemClick(1);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void videoRowShowsDurationAndPlays() {
		ActivityController<wiki_YouTubeVideos> c = Robolectric.buildActivity(wiki_YouTubeVideos.class).setup();
		VideoListAdapter adapter = (VideoListAdapter) list(c).getAdapter();
		assertTrue(waitFor(() -> adapter.items.size() > 0));
		ItemDetails video = adapter.items.get(0);
		View row = adapter.getView(0, null, list(c));
		assertTrue(((TextView) row.findViewById(R.id.viewCount)).getText().length() > 0
				|| ((TextView) row.findViewById(R.id.subtitle)).getText().toString().contains("views"));

		shadowOf(list(c)).performItemClick(0);
		Intent play = shadowOf(c.get()).getNextStartedActivity();
		assertEquals(video.link, play.getDataString());
	}

	@Test
	public void imagesShowTheChosenPictureAsItArrives() {
		ActivityController<wiki_GoogleImages> c = Robolectric.buildActivity(wiki_GoogleImages.class).setup().visible();
		Gallery gallery = (Gallery) c.get().findViewById(R.id.gallery);
		GalleryAdapter adapter = (GalleryAdapter) gallery.getAdapter();
		assertTrue(waitFor(() -> adapter.items.size() > 0));
		adapter.getView(0, null, gallery);
		assertTrue(waitFor(() -> adapter.items.get(0).loadState == 2));
		ImageView image = (ImageView) c.get().findViewById(R.id.image_view);
		assertTrue(image.getDrawable() instanceof BitmapDrawable);
	}

	@Test
	public void failedFullImageFallsBackToThumbnailThenFailedPicture() {
		ActivityController<wiki_GoogleImages> c = Robolectric.buildActivity(wiki_GoogleImages.class).setup();
		Gallery gallery = (Gallery) c.get().findViewById(R.id.gallery);
		GalleryAdapter adapter = (GalleryAdapter) gallery.getAdapter();
		assertTrue(waitFor(() -> adapter.items.size() > 0));
		String good = adapter.items.get(0).url;
		Vector<String> titles = new Vector<String>(), thumbs = new Vector<String>(), images = new Vector<String>();
		titles.add("a"); thumbs.add(good); images.add("http://images.wiki.example/missing.png");
		titles.add("b"); thumbs.add("http://images.wiki.example/missing2.png"); images.add("http://images.wiki.example/missing3.png");
		adapter.items.clear();
		adapter.setItems(titles, thumbs, images);
		ResultItem a = adapter.items.get(0), b = adapter.items.get(1);
		adapter.getView(0, null, gallery);
		adapter.getView(1, null, gallery);
		assertTrue(waitFor(() -> {
			if (a.loadState == 3) adapter.getView(0, null, gallery);
			if (b.loadState == 3) adapter.getView(1, null, gallery);
			return a.loadState == 5 && b.loadState == 6;
		}));
	}

	@Test
	public void thumbnailSizeBoundsAndUndecodablePictureMarkTheRowFailed() throws Exception {
		ActivityController<wiki_News> c = Robolectric.buildActivity(wiki_News.class).setup();
		YouTubeListAdapter adapter = (YouTubeListAdapter) list(c).getAdapter();
		assertTrue(waitFor(() -> adapter.records.size() > 0));
		Record news = adapter.records.get(0);
		news.thumbnail = null;
		adapter.onRequestDone(reply(news.sequence, new byte[80001]));
		assertTrue(news.isVisible);
		news.isVisible = false;
		adapter.onRequestDone(reply(news.sequence, new byte[4]));
		assertTrue(news.isVisible);
		news.isVisible = false;
		adapter.onRequestDone(reply(news.sequence, "not a picture at all".getBytes()));
		assertTrue(news.isVisible && news.thumbnail == null);
		// the failed picture shows, and is asked again once scrolling stops
		adapter.onScrollStateChanged(list(c), android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
		assertTrue(!news.isVisible && !news.isPinned);
	}

	@Test
	public void lockedRowsPastTheThresholdForAnUnpaidUser() {
		wikiApplication.upgradeThreshold = 0;
		ActivityController<wiki_YouTubeVideos> c = Robolectric.buildActivity(wiki_YouTubeVideos.class).setup();
		VideoListAdapter adapter = (VideoListAdapter) list(c).getAdapter();
		assertTrue(waitFor(() -> adapter.items.size() > 0));
		ImageView thumb = (ImageView) adapter.getView(0, null, list(c)).findViewById(R.id.thumbnail);
		assertEquals(2, ((LayerDrawable) thumb.getDrawable()).getNumberOfLayers());
		shadowOf(list(c)).performItemClick(0);
		assertNotNull(ShadowAlertDialog.getLatestAlertDialog());
		assertEquals(null, shadowOf(c.get()).getNextStartedActivity());
	}

	@Test
	public void durationText() {
		ActivityController<wiki_YouTubeVideos> c = Robolectric.buildActivity(wiki_YouTubeVideos.class).setup();
		VideoListAdapter adapter = (VideoListAdapter) list(c).getAdapter();
		assertTrue(waitFor(() -> adapter.items.size() > 0));
		ItemDetails video = adapter.items.get(0);
		int[] seconds = {45, 75, 3600, 3725};
		String[] shown = {c.get().getString(R.string.seconds_format).replace("XX", "45"), "1:15", "01:00:00", "01:02:05"};
		for (int i = 0; i < seconds.length; i++) {
			video.rating = seconds[i];
			View row = adapter.getView(0, null, list(c));
			assertEquals(shown[i], ((TextView) row.findViewById(R.id.duration)).getText().toString());
		}
	}
}
