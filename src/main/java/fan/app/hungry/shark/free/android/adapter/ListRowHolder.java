package fan.app.hungry.shark.free.android.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * <em>ListRowHolder.</em> The ListRowHolder class is used to represent the views and associated view
 * control objects in an ListView row. Reusing these objects is done to increase
 * view creation/deletion performance.
 * <p>
 */
class ListRowHolder {
	/** Image View. */
    ImageView image;
    /** Text View for title. */
    TextView title;
    /** Text View for description. */
    TextView description;
    /** Text View for detail text. */
    TextView detail;
}
