/*
 * Cached views and bound position for one chat message row, set as its tag.
 */
package fan.app.hungry.shark.free.android.adapter;

import android.widget.ImageView;
import android.widget.TextView;

class MessageViewHolder {
	TextView messageText;
	int position;
	ImageView avatar;
	TextView nameText;
	TextView timeText;
}
