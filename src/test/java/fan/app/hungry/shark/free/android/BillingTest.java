/*
 * Runs the upgrade offer, purchase state changes, interstitial ads, the popup alert and analytics
 * through the screens that start them. The static MarketBillingService.paid flag decides whether
 * the market reports the purchase as paid, and it is reset before and after every test. startMenu
 * waits for wikiApplication.billingHelper to report that billing is supported before returning.
 * wikiApplication.shouldShowAds() returning true is what these tests treat as the upgraded state.
 * Dialog buttons are clicked and the main looper is idled so that work posted by a click runs
 * before the assertions.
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
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.android.vending.billing.MarketBillingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fan.app.hungry.shark.free.android.activity.wiki_MainMenu;
import fan.app.hungry.shark.free.android.activity.wiki_PopupAlert;
import fan.app.hungry.shark.free.android.activity.wiki_YouTubeVideos;
import fan.app.hungry.shark.free.android.ads.AdManager;
import fan.app.hungry.shark.free.android.billing.BillingState;
import fan.app.hungry.shark.free.android.billing.PurchaseState;

/** Billing and the upgrade, ads, the popup alert and analytics, through the screens as the app starts them. */
public class BillingTest extends AppTest {

	@Before
	public void unpaid() {
		MarketBillingService.paid = false;
		AdManager.adChancePercent = 30;
	}

	@After
	public void reset() {
		MarketBillingService.paid = false;
	}

	private static wiki_MainMenu startMenu() {
		wiki_MainMenu menu = Robolectric.buildActivity(wiki_MainMenu.class).setup().get();
		// Later steps use the billing helper, so setup waits until billing is known to be
		// supported.
		waitFor(() -> wikiApplication.billingHelper.billingSupported);
		return menu;
	}

	private static AlertDialog offer() {
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(dialog);
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static void click(AlertDialog dialog, int which) {
		dialog.getButton(which).performClick();
		// Idling runs any work the click posted to the main thread.
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static wiki_YouTubeVideos startVideos() {
		wiki_MainMenu menu = startMenu();
		// The videos screen reads the article set here, so openArticle has to come first.
		wikiApplication.openArticle(menu, "Paris");
		return Robolectric.buildActivity(wiki_YouTubeVideos.class).setup().get();
	}

	@Test
	public void upgradeEntryOpensOfferAndServerRefusesCarrierBill() {
		wiki_MainMenu menu = startMenu();
		View upgrade = menu.findViewById(R.id.main_upgrade);
		assertEquals(View.VISIBLE, upgrade.getVisibility());
		upgrade.performClick();
		click(offer(), DialogInterface.BUTTON_POSITIVE);
		// With paid false, the purchase ends in this toast, the pending request is cleared and the
		// upgrade entry stays visible.
		assertTrue(waitFor(() -> "The purchase was not paid".equals(ShadowToast.getTextOfLatestToast())));
		assertNull(wikiApplication.billingHelper.pendingRequest);
		assertFalse(wikiApplication.shouldShowAds());
		assertEquals(View.VISIBLE, upgrade.getVisibility());
	}

	@Test
	public void offerOtherButtonsClose() {
		startMenu().findViewById(R.id.main_upgrade).performClick();
		AlertDialog dialog = offer();
		click(dialog, DialogInterface.BUTTON_NEGATIVE);
		assertFalse(dialog.isShowing());
		// startUpgradeFlow can also be called directly with a new menu, and it shows the same
		// offer.
		wikiApplication.billingHelper.startUpgradeFlow(startMenu());
		dialog = offer();
		click(dialog, DialogInterface.BUTTON_NEUTRAL);
		assertFalse(dialog.isShowing());
		assertNull(wikiApplication.billingHelper.pendingRequest);
	}

	@Test
	public void listBillingCheckRunsOnceWhileBillingIsOn() {
		assertTrue(startMenu() != null && wikiApplication.pendingFlagJ);
		// The counter is zeroed after menu startup, so only the checks made by the two videos
		// screens are counted.
		wikiApplication.pendingCounter = 0;
		startVideos();
		startVideos();
		// Opening the videos screen twice makes the list billing check run only once.
		assertEquals(1, wikiApplication.pendingCounter);
	}

	@Test
	public void restoreMarksItsPreference() {
		wiki_MainMenu menu = startMenu();
		// Restoring transactions records its response as a boolean in the menu's private
		// preferences.
		assertTrue(waitFor(() -> menu.getPreferences(0).getBoolean("onRestoreTransactionsResponse", false)));
		assertFalse(wikiApplication.shouldShowAds());
	}

	@Test
	public void purchasedUnlocksWhenMarketSaysPaid() {
		MarketBillingService.paid = true;
		wiki_MainMenu menu = startMenu();
		assertTrue(waitFor(() -> wikiApplication.shouldShowAds()));
		// Once the market reports a paid purchase, the menu finishes and starts another screen.
		assertTrue(menu.isFinishing());
		assertNotNull(shadowOf(menu).getNextStartedActivity());
	}

	@Test
	public void canceledAndRefundedDowngrade() {
		startMenu();
		for (PurchaseState state : new PurchaseState[] { PurchaseState.CANCELED, PurchaseState.REFUNDED }) {
			// Each downgrade state is applied starting from PURCHASED, so both CANCELED and
			// REFUNDED are checked as leaving the upgraded state.
			BillingState.purchaseStateChanged(PurchaseState.PURCHASED);
			assertTrue(waitFor(() -> wikiApplication.shouldShowAds()));
			BillingState.purchaseStateChanged(state);
			assertTrue(waitFor(() -> !wikiApplication.shouldShowAds()));
		}
	}

	@Test
	public void unknownPurchaseStateCountsAsCanceled() {
		startMenu();
		BillingState.purchaseStateChanged(PurchaseState.PURCHASED);
		assertTrue(waitFor(() -> wikiApplication.shouldShowAds()));
		// An ordinal outside the known states, 7 here, maps to CANCELED.
		assertEquals(PurchaseState.CANCELED, PurchaseState.fromOrdinal(7));
		BillingState.purchaseStateChanged(PurchaseState.fromOrdinal(7));
		assertTrue(waitFor(() -> !wikiApplication.shouldShowAds()));
	}

	@Test
	public void returningFromVideoPlayerShowsInterstitialAtConfiguredChance() {
		wiki_YouTubeVideos videos = startVideos();
		assertTrue(waitFor(() -> videos.getListView().getAdapter().getCount() > 0));
		// A chance of 100 makes the interstitial certain, so the outcome does not depend on a
		// random draw.
		AdManager.adChancePercent = 100;
		videos.getListView().performItemClick(null, 0, 0);
		assertNotNull(shadowOf(videos).getNextStartedActivity());
		// The interstitial is shown when focus comes back from the player, under the screen's
		// local class name.
		videos.onWindowFocusChanged(true);
		assertEquals(videos.getLocalClassName(), wikiApplication.chartBoostInstance.shownLocation);
	}

	private static ActivityController<wiki_PopupAlert> popup(String text, String id, String signature) {
		// The popup alert reads its text, button labels, link and two extra strings from these
		// extras.
		Intent intent = new Intent().putExtra("id", 5).putExtra("dialogText", text).putExtra("dialogYes", "Yes")
				.putExtra("dialogNo", "No").putExtra("url", "http://news.wiki.example/paris-park")
				.putExtra("extraString1", id).putExtra("extraString2", signature);
		return Robolectric.buildActivity(wiki_PopupAlert.class, intent).setup();
	}

	@Test
	public void popupAlertStartsAdLibraries() {
		// The dialog text selects which ad library starts, and the extra strings become its app id
		// and signature.
		popup("revmob", "rev-1", null);
		assertEquals("rev-1", wikiApplication.revMobInstance.appId);
		assertNotNull(wikiApplication.revMobInstance.shownPlacement);
		popup("chartboost", "cb-1", "sig-1");
		assertEquals("cb-1", wikiApplication.chartBoostInstance.appId);
		assertEquals("sig-1", wikiApplication.chartBoostInstance.appSignature);
		assertTrue(wikiApplication.chartBoostInstance.installed);
	}

	@Test
	public void popupAlertYesOpensBrowserNoCloses() {
		ActivityController<wiki_PopupAlert> controller = popup("Read the news?", null, null);
		assertEquals("Read the news?", shadowOf(offer()).getMessage().toString());
		click(offer(), DialogInterface.BUTTON_POSITIVE);
		Intent browser = shadowOf(controller.get()).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, browser.getAction());
		assertEquals("http://news.wiki.example/paris-park", browser.getDataString());
		// A new Intent delivered to the running screen shows a second alert with the new text.
		controller.newIntent(new Intent().putExtra("dialogText", "Another?").putExtra("dialogNo", "No"));
		assertEquals("Another?", shadowOf(offer()).getMessage().toString());
		click(offer(), DialogInterface.BUTTON_NEGATIVE);
		assertTrue(controller.get().isFinishing());
	}

	@Test
	public void popupAlertWithNoTextThrows() {
		try {
			// A popup with no text throws during setup, before any dialog is shown.
			popup(null, null, null);
			fail();
		} catch (NullPointerException expected) {
		}
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void screenEventsReachTrackerAndDispatch() {
		ActivityController<wiki_MainMenu> controller = Robolectric.buildActivity(wiki_MainMenu.class).setup();
		waitFor(() -> wikiApplication.billingHelper.billingSupported);
		controller.get().findViewById(R.id.main_upgrade).performClick();
		// Clicking upgrade queues an analytics event, and pausing the screen dispatches the queue
		// and empties it.
		assertTrue(wikiApplication.analyticsTracker.events.toString().contains("Started upgrade flow in main menu"));
		controller.pause();
		assertTrue(wikiApplication.analyticsTracker.dispatched.toString().contains("Started upgrade flow in main menu"));
		assertTrue(wikiApplication.analyticsTracker.events.isEmpty());
	}
}
