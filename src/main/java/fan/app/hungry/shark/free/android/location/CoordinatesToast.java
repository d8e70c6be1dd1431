package fan.app.hungry.shark.free.android.location;

import android.widget.Toast;

import fan.app.hungry.shark.free.android.locale.LocaleInfo;
import fan.app.hungry.shark.free.android.wikiApplication;

/**
 * Runnable that shows the latitude and longitude stored in latLon.
 */
final class CoordinatesToast implements Runnable {
    
    final LocationResultHandler handler;
    
    CoordinatesToast( LocationResultHandler lrh) {
        handler = lrh;
    }
    
    @Override
    public final void run() {
        // Reads latLon when the UI thread runs this toast, so a later result written in the
        // meantime would be the one shown.
        Toast.makeText(handler.activity,
                       "LocationResultHandler.gotLocation(): Lat: " +
                       LocaleInfo.decimalFormat.format(
                       wikiApplication.latLon[ 0 ]) + " Lon: " +
                       LocaleInfo.decimalFormat.format(
                       wikiApplication.latLon[ 1 ]),
                       Toast.LENGTH_SHORT).show();
    }
    
}
