/*
 * Runs on the UI thread when a Near Me search ends without a location. It shows a long no-location
 * toast and then asks the activity to offer a retry. The cast requires handler.activity to be a
 * wiki_NearMe.
 */
package fan.app.hungry.shark.free.android.location;

import android.widget.Toast;

import fan.app.hungry.shark.free.android.R;
import fan.app.hungry.shark.free.android.activity.wiki_NearMe;

final class LocationErrorToast implements Runnable {
    
    final LocationResultHandler handler;
    
    LocationErrorToast( LocationResultHandler locationresulthandler) {
        handler = locationresulthandler;
    }
    
    @Override
    public final void run() {
        Toast.makeText(handler.activity,
                       R.string.noLocationFound,
                       Toast.LENGTH_LONG).show();
        ((wiki_NearMe) handler.activity).offerRetry(R.string.noLocationFound);
    }
    
}
