/*
 * Receives a network fix for ProviderLocator, passes it to the callback as the search result and
 * unregisters itself.
 */
package fan.app.hungry.shark.free.android.location;

import android.location.Location;
import android.location.LocationListener;
import android.os.Bundle;

final class NetworkLocationListener implements LocationListener {
    
    final ProviderLocator locator;
    
    NetworkLocationListener(ProviderLocator pr) {
        locator = pr;
    }

    
    @Override
    public final void onLocationChanged(Location location) {
        // Cancelling the timer first stops the timeout task from also delivering a last-known
        // location.
        locator.timer.cancel();
        locator.callback.onLocationResult(location,
                                          "from Network onLocationChanged");
        // Only this listener is removed here, and the GPS listener stays registered.
        locator.locationManager.removeUpdates(this);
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
