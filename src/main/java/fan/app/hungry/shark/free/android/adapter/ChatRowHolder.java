/*
 * Groups one row's views: a container layout, title, subtitle and time texts, a button, an icon.
 */
package fan.app.hungry.shark.free.android.adapter;

import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

class ChatRowHolder {
	LinearLayout container;
	TextView title, subtitle, timeView;
	Button actionButton;
	ImageView icon;
}
