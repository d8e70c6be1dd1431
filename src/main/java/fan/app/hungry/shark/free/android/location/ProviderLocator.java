package fan.app.hungry.shark.free.android.location;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import java.util.Timer;

/**
 * This is the ProviderLocator class.  There are only two public members in
 * the class -- the constructor and the requestLocation method, which a
 * calling object invokes to activate location searching, and which returns
 * a location, if there are any, to the callback object via the abstract
 * onLocationResult method.
 */
public final class ProviderLocator {

    /**
     * The object to which the location result is passed.
     */
    LocationCallback callback;
    /**
     * The LocationManager object for retrieving the location providers.
     */
    LocationManager locationManager;
    /*
     * Flag indicating whether a gps location provider is enabled.  It is
     * never set here, so it stays false.
     */
    boolean gpsEnabled = false;
    /**
     * Flag indicating whether a network location provider is enabled.
     */
    boolean networkEnabled = false;
    /*
     * The timer in which to set a timeout threshold for searching.
     */
    Timer timer;
    /*
     * The callback object for a gps location provider.
     */
    LocationListener gpsListener = new GpsLocationListener( this );
    /*
     * The callback object for a network location provider.
     */
    LocationListener networkListener = new NetworkLocationListener( this );
    

    /**
     * The ProviderLocator constructor.
     */
    public ProviderLocator() {
    }

    
    /**
     * The RequestLocation method is the method that is invoked by whatever
     * object is requesting a search for a location to search and, hopefully,
     * return a location.  If no location provider is enabled, it returns
     * false.  If at least one provider is enabled, it asks a Timer to
     * activate a TimerTask to respond if none return a successful location
     * scan.
     *
     * @param context The Context, or object container, for the calling
     * object's state, and to call for the LocationManager service.
     * @param callbackObject The object that provides the onLocationResult
     * method in which to pass as a parameter the returned location, or null
     * if the search failed.
     * 
     * @return true if any providers are enabled, false otherwise.
     */
    public final boolean requestLocation( Context context,
                                          LocationCallback callbackObject ) {

        // The callback is replaced on every call, so a reused locator reports only to the latest
        // caller.
        callback = callbackObject;
        // The LocationManager is fetched once and kept for later calls.
        if ( locationManager == null ) {
            locationManager = (LocationManager)
                    context.getSystemService(Context.LOCATION_SERVICE);
        }
        // A failure while checking the provider leaves networkEnabled at its previous value, false
        // on a new locator.
        try {
            networkEnabled = locationManager
                    .isProviderEnabled(LocationManager.NETWORK_PROVIDER);
        } catch ( Exception ex) {
        }
        // Tell whoever this search was for if no provider is enabled.
        if ( !gpsEnabled && !networkEnabled )
            return false;
        // If at least one enabled provider exists, request locations.
        if ( gpsEnabled ) {
            // Minimum time and distance of 0 ask for every update the provider sends.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER, 0, 0, gpsListener);
        }
        if ( networkEnabled ) {
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER, 0, 0, networkListener);
        }
        // A new Timer per call; the earlier one is dropped, not cancelled.
        timer = new Timer();
        timer.schedule( new LastKnownLocationTask( this ),
                gpsEnabled ? 20000 : 5000 );
        return true;
    }


}
