package fan.app.hungry.shark.free.android.adapter;

import android.widget.TextView;

/**
 * <em>TextHolder.</em> The TextHolder class is used to represent the views and associated view
 * control objects in an TextView. Reusing these objects is done to increase
 * view creation/deletion performance.
 * <p>
 */
class TextHolder {
    /**
     * The single text view of a row, cached so that a recycled view does not look it up again.
     */
    TextView text;
}
