/*
 * Short toast, queued on the UI thread right after NearMeRefresher, that tells the user a location
 * was found for a Near Me search.
 */
package fan.app.hungry.shark.free.android.location;

import android.widget.Toast;

import fan.app.hungry.shark.free.android.R;

final class SuccessToast implements Runnable {
    
    final LocationResultHandler handler;
    
    SuccessToast(LocationResultHandler locationresulthandler) {
        handler = locationresulthandler;
    }
    
    @Override
    public final void run() {
        Toast.makeText(handler.activity,
                       R.string.locationFound,
                       Toast.LENGTH_SHORT).show();
    }

}
