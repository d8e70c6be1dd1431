/*
 * Receives a GPS fix for ProviderLocator and hands it to the callback as the search result. It
 * then unregisters both provider listeners so no further fixes arrive for this search.
 */
package fan.app.hungry.shark.free.android.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class GpsLocationListener implements LocationListener {
    
    final ProviderLocator locator;
    
    GpsLocationListener( ProviderLocator pr) {
        locator = pr;
    }
    
    @Override
    public final void onLocationChanged(Location location) {
        // Cancelling first keeps the timeout task from also reporting a last-known location after
        // this result.
        locator.timer.cancel();
        locator.callback.onLocationResult(location,
                                          "from GPS onLocationChanged");
        locator.locationManager.removeUpdates(this);
        locator.locationManager.removeUpdates(
                locator.networkListener);
    }
    
    @Override
    public final void onProviderDisabled(String s) {
    }
    
    @Override
    public final void onProviderEnabled(String s) {
    }
    
    @Override
    public final void onStatusChanged(String s, int i, Bundle bundle) {
    }
    
}
