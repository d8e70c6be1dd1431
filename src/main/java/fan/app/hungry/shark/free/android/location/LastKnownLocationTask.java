package fan.app.hungry.shark.free.android.location;

import android.location.Location;
import android.location.LocationManager;

import java.util.TimerTask;

/**
 * This class is instantiated by the ProviderLocator, and contains its own
 * run() method for providing appropriate behavior when a timeout occurs.
 */
final class LastKnownLocationTask extends TimerTask {

    /**
     * The ProviderLocator object that instantiated this object.  This object
     * uses some ProviderLocator state variables.
     */
    final ProviderLocator locator;

    
    LastKnownLocationTask( ProviderLocator providerlocator ) {
        locator = providerlocator;
    }

    
    /**
     * This method handles a timeout when getting a current location.  If
     * there are any current location providers that have not yet returned a
     * location by the time the timer runs out, remove those location update
     * listeners.  Then, if there were any last known locations returned, use
     * them, preferring the fresher one if both providers returned one,
     * otherwise use what is available.  If no last known locations were
     * obtained, null is passed on.
     */
    @Override
    public final void run() {

        // Both stay null for a disabled provider, which leads to the final branch.
        Location gpsLocation = null;
        Location networkLocation = null;

        // Remove pending location updates, if any.
        locator.locationManager.removeUpdates( locator.gpsListener );
        // Listeners are removed before reading last known locations so a late live fix cannot
        // deliver a second result after this one.
        locator.locationManager.removeUpdates( locator.networkListener );
        // If there was a gps provider, try for a last known location.
        if ( locator.gpsEnabled ) {
            gpsLocation =
                    locator.locationManager.getLastKnownLocation(
                    LocationManager.GPS_PROVIDER);
        }
        // If there was a network provider, try for a last known location.
        if ( locator.networkEnabled ) {
            networkLocation =
                    locator.locationManager.getLastKnownLocation(
                    LocationManager.NETWORK_PROVIDER );
        }
        // Last known locations may be stale, so if both a gps location and
        // a network location were returned, return the fresher of the two.
        if ( ( gpsLocation != null ) && ( networkLocation != null ) ) {
            // Equal timestamps pick the network location.
            if ( gpsLocation.getTime() > networkLocation.getTime() ) {
                locator.callback.onLocationResult( gpsLocation,
                        "from GPS timertask getLastKnownLocation (got both)" );
            } else {
                locator.callback.onLocationResult( networkLocation,
                        "from Network timertask getLastKnownLocation" +
                        " (got both)" );
            }
        } else if ( gpsLocation != null ) {
            locator.callback.onLocationResult( gpsLocation,
                                               "from GPS timertask" +
                                               " getLastKnownLocation" );
        } else if ( networkLocation != null ) {
            locator.callback.onLocationResult( networkLocation,
                                               "from Network timertask" +
                                               " getLastKnownLocation" );
        } else {
            // A null result still reaches the callback so the caller can clear its dialog and
            // requestMode.
            locator.callback.onLocationResult( null,
                                               "from timertask" );
        }
    }

}
