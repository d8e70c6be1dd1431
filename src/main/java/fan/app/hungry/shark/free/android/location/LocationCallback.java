package fan.app.hungry.shark.free.android.location;

import android.location.Location;

/**
 * This abstract class provides for dependency injection -- whatever object
 * instantiates the location providers passes in a callback object, so that
 * any activity can call for a location and know what is expected to be done
 * with the result.  It is only necessary to override the onLocationResult
 * method.
 */
public abstract class LocationCallback {

    
    /**
     * This is the abstract method called by the ProviderLocator when a
     * location has been obtained, or the search for a location has timed
     * out.  After a timeout, the location passed in will be the last known
     * location, or null if no last known locations could be retrieved.
     * @param location The Location object returned.
     * @param source A description of where the location came from.
     */
    public abstract void onLocationResult( Location location, String source );

}
