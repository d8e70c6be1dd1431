/*
 * Dialog button listener that finishes the main menu activity it was built with, whichever button
 * was pressed.
 */
package fan.app.hungry.shark.free.android.activity;

import android.content.DialogInterface;

final class MainMenuExitListener implements DialogInterface.OnClickListener {

    final wiki_MainMenu menu;

    MainMenuExitListener(wiki_MainMenu menu) {
        this.menu = menu;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        this.menu.finish();
    }
}
