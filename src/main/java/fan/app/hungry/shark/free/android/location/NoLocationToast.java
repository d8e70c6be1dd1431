/*
 * Debug toast that LocationResultHandler posts on the UI thread when the search ended with a null
 * location, saying that no location came back.
 */
package fan.app.hungry.shark.free.android.location;

import android.widget.Toast;

final class NoLocationToast implements Runnable {
    
    final LocationResultHandler handler;
    
    NoLocationToast( LocationResultHandler locationresulthandler) {
        handler = locationresulthandler;
    }
    
    @Override
    public final void run() {
        // Shown only when locationDebugToasts is set.
        Toast.makeText(handler.activity,
                "LocationResultHandler.gotLocation():" +
                " No location returned",
                Toast.LENGTH_SHORT).show();
    }
    
}
