package fan.app.hungry.shark.free.android.adapter;

import android.widget.Button;
import android.widget.TextView;

/**
 * <em>ButtonRowHolder.</em> The ButtonRowHolder class is used to represent the views and associated view
 * control objects in an ListView row. Reusing these objects is done to increase
 * view creation/deletion performance.
 */
class ButtonRowHolder {
    /**
     * The row's title label, kept together with its button so a recycled view can reuse both.
     */
    TextView title;
    Button actionButton;
}
