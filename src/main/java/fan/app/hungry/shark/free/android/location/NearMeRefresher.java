/*
 * Runs on the UI thread to tell the Near Me activity saved in LocationFinder that a new location
 * is ready.
 */
package fan.app.hungry.shark.free.android.location;

final class NearMeRefresher implements Runnable {

    final LocationResultHandler handler;


    NearMeRefresher( LocationResultHandler lrh ) {
        handler = lrh;
    }


    @Override
    public final void run() {
        LocationFinder.nearMeActivity.onLocationFound();
    }

}
