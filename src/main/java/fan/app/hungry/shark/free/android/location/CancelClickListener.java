/*
 * Handles the cancel button on the searching dialog, clearing the shared search state so
 * findLocation will accept a new search.
 */
package fan.app.hungry.shark.free.android.location;

import android.content.DialogInterface;

final class CancelClickListener implements DialogInterface.OnClickListener {
    
    CancelClickListener() {
    }
    
    @Override
    public final void onClick(DialogInterface dialoginterface, int i) {
        LocationFinder.requestMode = -98;
        LocationFinder.dialog = null;
        dialoginterface.cancel();
    }
    
}
