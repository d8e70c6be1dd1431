package fan.app.hungry.shark.free.android.location;

import android.app.Activity;
import android.app.AlertDialog;

import fan.app.hungry.shark.free.android.R;
import fan.app.hungry.shark.free.android.activity.wiki_NearMe;

/**
 * The LocationFinder class launches the ProviderLocator class to find an
 * enabled location provider and obtain a location, then calls the
 * LocationResultHandler to process the location or time out.
 */
public final class LocationFinder
{

    /**
     * No location provider was enabled.
     */
    public static boolean noProviderEnabled = false;

    /**
     * The code of the menu option that initiated the location search,
     * if -98, no search is currently running.
     */
    public static int requestMode = -98;

    /*
     * The dialog in which the user is notified that the app is searching/waiting
     * for a location update.
     */
    public static AlertDialog dialog = null;

    /*
     * Where the last location was obtained.
     */
    public static String lastSource = null;
    /*
     * The fan.app.hungry.shark.free.android.activity.wiki_NearMe activity instance.
     */
    static wiki_NearMe nearMeActivity = null;

    
    /**
     * Starts a location search unless one is already running.
     *
     * @param activity The Activity from which the location search was initiated.
     * @param menuOption The code of the menu option that initiated the location search.
     * @param dialogFlag Pass true if this method should display the progress dialog,
     * false otherwise.
     */
    public static void findLocation( Activity activity, int menuOption,
                                           boolean dialogFlag ) {
        // Only one search runs at a time; a second call while requestMode is not -98 returns
        // without touching the running search or its dialog.
        if ( requestMode == -98 ) {
            requestMode = menuOption;
        } else {
            return;
        }

        LocationResultHandler locationResultHandler =
                new LocationResultHandler( activity );
        ProviderLocator providerLocator = new ProviderLocator();
        // The result handler is created before the request so the callback has a target even if a
        // listener fires right away.
        noProviderEnabled = !providerLocator.requestLocation( activity,
                                                              locationResultHandler );
        // With no provider no result will come, so the search ends here and a new one may start.
        if ( noProviderEnabled ) {
            requestMode = -98;
            return;
        }
        // The dialog is shown after the request, so a result that arrives first may cancel a
        // dialog that is not yet set, leaving this one open.
        if ( dialogFlag ) {
            AlertDialog.Builder builder = new AlertDialog.Builder( activity );
            builder.setMessage( R.string.searchingLocation )
                    .setCancelable( true )
                    .setNegativeButton( R.string.cancel,
                                        new CancelClickListener() );
            dialog = builder.create();
            dialog.show();
        }
    }
}
