package fan.app.hungry.shark.free.android.adapter;

import android.widget.ImageView;
import android.widget.TextView;

/**
 * <em>ArticleRowHolder.</em> The ArticleRowHolder class is used to represent the views and associated view
 * control objects in an ListView row. Reusing these objects is done to increase
 * view creation/deletion performance.
 * <p>
 */
class ArticleRowHolder {
	/** Image View. */
    ImageView image;
    /** Text View for article title. */
    TextView title;
    /** Text View for article description. */
    TextView description;
    /** Text View for article detail text. */
    TextView detail;
}
