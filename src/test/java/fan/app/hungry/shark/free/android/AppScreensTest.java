/*
 * Drives the main menu, history, popular and news screens under Robolectric against the server
 * AppTest starts. It checks what each screen shows, which activity it starts and how its dialogs
 * behave. Results that depend on the network are awaited with waitFor, which idles the main looper
 * until a condition holds. The tests share static state, such as the saved upgrade flag, the
 * current title in wikiApplication and the History records.
 */
package fan.app.hungry.shark.free.android;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;


import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import fan.app.hungry.shark.free.android.activity.wiki_ArticleTabs;
import fan.app.hungry.shark.free.android.activity.wiki_History;
import fan.app.hungry.shark.free.android.activity.wiki_MainMenu;
import fan.app.hungry.shark.free.android.activity.wiki_News;
import fan.app.hungry.shark.free.android.activity.wiki_Popular;
import fan.app.hungry.shark.free.android.activity.wiki_SimpleTextEntry;
import fan.app.hungry.shark.free.android.database.History;

/** Start (the main menu), history, the options menu and the server's message. */
public class AppScreensTest extends AppTest {

	@Test
	public void mainMenuShowsItsEntriesAndBackAsksBeforeLeaving() {
		wiki_MainMenu menu = Robolectric.buildActivity(wiki_MainMenu.class).setup().get();
		ViewGroup entries = (ViewGroup) menu.findViewById(R.id.main_search).getParent();
		int shown = 0;
		for (int i = 0; i < entries.getChildCount(); i++) {
			if (entries.getChildAt(i).getVisibility() == View.VISIBLE) shown++;
		}
		// Every screen, and the upgrade: billing is supported and the user has not upgraded.
		assertEquals(11, shown);
		((wikiApplication) menu.getApplication()).saveUserUpgrade(false);
		// saveUserUpgrade only stores the flag, so the menu is refreshed by hand before the
		// upgrade entry is checked. The downgrade that follows restores a user who has not
		// upgraded for the later steps.
		menu.updateMenuButtons();
		assertEquals(View.GONE, menu.findViewById(R.id.main_upgrade).getVisibility());
		((wikiApplication) menu.getApplication()).saveUserDowngrade(false);

		// The extra defaults to 0 when missing, so the check fails unless the search entry sets
		// Special to 1.
		menu.findViewById(R.id.main_search).performClick();
		Intent search = shadowOf(menu).getNextStartedActivity();
		assertEquals(wiki_SimpleTextEntry.class.getName(), search.getComponent().getClassName());
		assertEquals(1, search.getIntExtra("Special", 0));

		menu.onBackPressed();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// The negative button must close the dialog and leave the menu running.
		ask.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		waitFor(() -> !ask.isShowing());
		assertFalse(menu.isFinishing());

		// A second back press must build a new dialog rather than reuse the dismissed one. Its
		// positive button then finishes the menu.
		menu.onBackPressed();
		AlertDialog again = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(again != ask && again.isShowing());
		again.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(menu::isFinishing));
	}

	@Test
	public void historyKeepsTheNewestHundredOpensATitleAndClears() throws Exception {
		// Each view is a few milliseconds apart so view times differ and the order is fixed.
		// Viewing Title 0 again afterwards makes it the newest.
		for (int i = 0; i < 105; i++) {
			History.markTitleViewed("Title " + i);
			Thread.sleep(2);
		}
		History.markTitleViewed("Title 0");
		wiki_History history = Robolectric.buildActivity(wiki_History.class).setup().get();
		ListView list = history.getListView();
		// Of 105 distinct titles only the newest 100 remain. That is Title 0 first, then Title 104
		// down to Title 6, so Titles 1 to 5 drop out.
		assertEquals(100, list.getAdapter().getCount());
		assertEquals("Title 0", list.getAdapter().getItem(0));
		assertEquals("Title 104", list.getAdapter().getItem(1));
		View row = list.getAdapter().getView(1, null, list);
		assertEquals(history.getString(R.string.open), ((android.widget.Button) row.findViewById(R.id.result_button)).getText().toString());
		// The oldest were deleted as the list was read.
		assertEquals(100, History.getAllHistory().size());

		// Position 1 is used rather than 0, so the check can tell the clicked row from the newest
		// one.
		shadowOf(list).performItemClick(1);
		Intent article = shadowOf(history).getNextStartedActivity();
		assertEquals(wiki_ArticleTabs.class.getName(), article.getComponent().getClassName());
		assertEquals("Title 104", wikiApplication.getGlobalQuery());

		shadowOf(history).clickMenuItem(R.id.clear_history);
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		assertTrue(waitFor(() -> list.getAdapter().getCount() == 0));
		// Once cleared, getAllHistory returns null, not an empty list.
		assertEquals(null, History.getAllHistory());
	}

	@Test
	public void refreshEmptiesAndRefetchesAListAndTheMainMenuItemGoesThroughHandleMenuItem() {
		wiki_Popular popular = Robolectric.buildActivity(wiki_Popular.class).setup().get();
		ListView articles = popular.getListView();
		// The list fills asynchronously, so its count is awaited first. Refresh must empty it at
		// once and then refill it to the same count.
		assertTrue(waitFor(() -> articles.getAdapter().getCount() > 0));
		int count = articles.getAdapter().getCount();
		shadowOf(popular).clickMenuItem(R.id.refresh);
		assertEquals(0, articles.getAdapter().getCount());
		assertTrue(waitFor(() -> articles.getAdapter().getCount() == count));

		wiki_History history = Robolectric.buildActivity(wiki_History.class).setup().get();
		// The history screen passes this item on to wikiApplication.handleMenuItem, which starts
		// the main menu.
		shadowOf(history).clickMenuItem(R.id.menu_main);
		Intent next = shadowOf(history).getNextStartedActivity();
		assertNotNull(next);
		assertEquals(wiki_MainMenu.class.getName(), next.getComponent().getClassName());
	}

	@Test
	public void aStatus9ReplyOnAListIsShownToTheUser() {
		// A blank search text makes the server refuse with status 9 and its message.
		wikiApplication.openArticle(null, " ");
		// The news screen requests with the blank title. The reply's message must end up in a
		// toast.
		Robolectric.buildActivity(wiki_News.class).setup();
		assertTrue(waitFor(() -> "A search text is needed".equals(ShadowToast.getTextOfLatestToast())));
	}
}
