/*
 * Closes the main menu's dialog, clears dialogShown and calls onResume again so the menu resumes
 * as if newly shown.
 */
package fan.app.hungry.shark.free.android.activity;

import android.content.DialogInterface;

final class MainMenuDismissListener implements DialogInterface.OnClickListener {

	final wiki_MainMenu menu;
	MainMenuDismissListener(wiki_MainMenu menu) {
		this.menu = menu;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int item) {
		menu.dialogShown = false;
	    dialog.cancel();
	    menu.onResume();
	 }
}
