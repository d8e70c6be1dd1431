package fan.app.hungry.shark.free.android.location;

import android.app.Activity;
import android.location.Location;

import fan.app.hungry.shark.free.android.activity.wiki_NearMe;
import fan.app.hungry.shark.free.android.wikiApplication;

/**
 * The callback object for the ProviderLocator.
 */
public final class LocationResultHandler extends LocationCallback {

    /**
     * The activity from which the locations search was called, and whose
     * context this class borrows.
     * @see LocationFinder#findLocation
     */
    Activity activity;


    /**
     * The LocationResultHandler constructor.
     *
     * @param activity This is the activity which contains the call to
     * LocationFinder.findLocation, and whose context will be borrowed.
     */
    public LocationResultHandler( Activity activity ) {
        this.activity = activity;
    }


    /**
     * This method is the callback method for the LocationFinder.
     *
     * @param location A Location object returned from a location provider, or
     * null if no location could be obtained within the specified timeout
     * period.
     * @param sourceLabel A description of where the location came from.
     */
    @Override
    public final void onLocationResult( Location location, String sourceLabel ) {
        // Stored before the toasts run, because SourceToast reads it later on the UI thread.
        LocationFinder.lastSource = sourceLabel;
        // If the caller requested displaying source and coordinates,
        // do so.
        if ( wikiApplication.locationDebugToasts ) {
            // Callbacks may come on a Timer thread, so each toast is posted with runOnUiThread.
            activity.runOnUiThread( new SourceToast( this ) );
        }
        // The location will be null if none could be obtained.
        if ( location != null ) {
            // A new array is made for each result, so earlier readers keep the old coordinates.
            wikiApplication.latLon = new double[2];
            wikiApplication.latLon[0] = location.getLatitude();
            wikiApplication.latLon[1] = location.getLongitude();
            // If the caller requested it, display coordinates.
            if ( wikiApplication.locationDebugToasts ) {
                activity.runOnUiThread( new CoordinatesToast( this ) );
            }
        } else {
            // If no coordinates were obtained, not valid to request their
            // display.  Let the user know this.
            if ( wikiApplication.locationDebugToasts ) {
                activity.runOnUiThread(
                        new NoLocationToast( LocationResultHandler.this ) );
            }
        }
        // For a search started from the Near Me activity, refresh it with
        // the new location.
        switch ( LocationFinder.requestMode ) {
            // Mode 1 is the only mode handled here; other modes just end the search below.
            case 1:
                if ( location == null ) {
                    activity.runOnUiThread( new LocationErrorToast( this ) );
                } else {
                    // Assumes mode 1 was started from a wiki_NearMe activity; any other activity
                    // makes this cast throw.
                    LocationFinder.nearMeActivity = (wiki_NearMe) activity;
                    // If the alert dialog (if any) has not vanished, or the
                    // activity is the top of the display stack, get the list.
                    if ( LocationFinder.nearMeActivity.hasWindowFocus()
                            || ( LocationFinder.dialog != null ) ) {

                        // pendingKey is cleared before the refresh is posted, so onLocationFound
                        // runs with it null.
                        wikiApplication.pendingKey = null;
                        activity.runOnUiThread( new NearMeRefresher( this ) );
                        activity.runOnUiThread( new SuccessToast( this ) );
                    }
                }
                break;
            default:
                break;
        }
        // The dialog is cleared and requestMode reset on every result, even null, so a new search
        // can start.
        if ( LocationFinder.dialog != null ) {
            LocationFinder.dialog.cancel();
        }
        LocationFinder.dialog = null;
        LocationFinder.requestMode = -98;
    }

}
