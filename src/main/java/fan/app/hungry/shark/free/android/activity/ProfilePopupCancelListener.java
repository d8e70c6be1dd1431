/*
 * Dialog button listener that cancels the clicked dialog, then ends the profile popup through its
 * static finishWithResult helper, whichever button was pressed.
 */
package fan.app.hungry.shark.free.android.activity;

import android.content.DialogInterface;

final class ProfilePopupCancelListener implements DialogInterface.OnClickListener {

    final wiki_Chat_ProfilePopup popup;

    ProfilePopupCancelListener(wiki_Chat_ProfilePopup popup) {
        this.popup = popup;
    }

    @Override
    public final void onClick(DialogInterface dialogInterface, int i) {
        dialogInterface.cancel();
        wiki_Chat_ProfilePopup.finishWithResult(this.popup);
    }
}
