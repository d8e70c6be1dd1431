/*
 * Bundles references to the widgets of one list row (an action button, a row container, a
 * thumbnail image and several text views) as package-private fields with no behaviour of their
 * own.
 */
package fan.app.hungry.shark.free.android.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ViewHolder {
    Button actionButton;
    LinearLayout rowContainer;
    TextView channelView;
    TextView dateView;
    ImageView thumbnailView;
    TextView subtitleView;
    TextView titleView;
    TextView viewCountView;
    TextView durationView;
}
