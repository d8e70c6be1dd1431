/*
 * Debug toast showing LocationFinder.lastSource, the label naming the listener or timeout path
 * that produced the latest result.
 */
package fan.app.hungry.shark.free.android.location;

import android.widget.Toast;

final class SourceToast implements Runnable {

    final LocationResultHandler handler;


    SourceToast( LocationResultHandler lrh ) {
        handler = lrh;
    }


    @Override
    public final void run() {
        Toast.makeText( handler.activity, LocationFinder.lastSource,
                Toast.LENGTH_SHORT).show();
    }

}
