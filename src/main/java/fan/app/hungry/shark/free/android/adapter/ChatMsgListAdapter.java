/*
 * Backs a ListActivity's list of chat messages held in the items vector. Each SavedItem is bound
 * to a recycled row showing its title, a red age string, the sender name or "<ignored>", and an
 * avatar. Avatars load lazily: getView starts an HTTP request for an item with an http URL and no
 * thumbnail, onRequestDone decodes the bytes into the item's thumbnail or marks it failed, and
 * notifyDataSetChanged redraws. The scroll listener holds back most fetches while the list moves.
 * When scrolling stops, it clears failures on visible rows so they are retried, and records the
 * scroll position.
 */
package fan.app.hungry.shark.free.android.adapter;

import android.app.ListActivity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.text.Spannable;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fan.app.hungry.shark.free.android.database.IgnoreItem;
import fan.app.hungry.shark.free.android.model.SavedItem;
import fan.app.hungry.shark.free.android.network.ProgressCallback;
import fan.app.hungry.shark.free.android.network.HttpRequestThread;
import fan.app.hungry.shark.free.android.util.DateUtil;
import fan.app.hungry.shark.free.android.wikiApplication;

import fan.app.hungry.shark.free.android.R;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * Acts as the list's adapter, as its scroll listener, and as the ProgressCallback passed to
 * HttpRequestThread.fetch that receives avatar results.
 */
public final class ChatMsgListAdapter extends BaseAdapter implements View.OnClickListener, AbsListView.OnScrollListener, ProgressCallback {
	public boolean hasPendingUpdate = false;
	public int updateCount = 0;
	private boolean isScrolling = false;
    
	/* Data bindings */
    public Vector <SavedItem> items = new Vector<SavedItem> ();

    private LayoutInflater inflater;
	/**
	 * Set each time scrolling stops: the first visible position and the top pixel offset of the
	 * first child, or 0 when the list has no children.
	 */
	public int savedScrollTop = 0, savedFirstPosition = 0;
	
	/**
	 * Held weakly so the adapter does not keep the activity alive; getView dereferences it
	 * directly, so rows are bound only while the activity exists.
	 */
	private WeakReference < ListActivity > activityRef;
   
	public boolean isLoading = false;
	
	public boolean enabled = false;
	
    /* Type constants */
    private static int itemViewType = 0;
    
    /* Constructor */
    public ChatMsgListAdapter (ListActivity activity) {
		activityRef = new WeakReference <ListActivity> (activity);
        inflater = LayoutInflater . from (activity);
    }
        
    /**
     * Status text from requests is ignored.
     */
    @Override
	public final void setStatusText (String text) {}
    
    // ListAdapter implementation:
    public final int getCount () {
        if (items == null)
            return 0;
		return items . size ();
    }
    
    public final Object getItem (int position) {
		if (items != null && position < items . size ())
			return items . get (position);
		else
			return null;
    }
    
    /**
     * In-range positions return the item's id; any position at or beyond the list size returns
     * -98.
     */
    public final long getItemId (int position) {
	    if (items != null && position < items . size ())
			return new Long (items . get (position) . id) . longValue ();
		else
			return -98;
	}
    
    @Override
	public final int getItemViewType (int position) {
	    return itemViewType;
    }
    
    public final View getView (int position, View convertView, ViewGroup parent) {
		SavedItem msg = null;
		MessageViewHolder row;
		
		ListActivity activity = activityRef.get ();
		if (items == null)
			return convertView;
		
		// A new row is inflated when there is nothing to recycle or the recycled tag is not a
		// MessageViewHolder, so views tagged by other layouts are never reused.
		if (convertView == null || convertView . getTag () == null || convertView . getTag () . getClass () != MessageViewHolder . class) {
	    	row = new MessageViewHolder ();
    		convertView = inflater . inflate (R . layout . chat_message_list_item, null);
			row . avatar = (ImageView)convertView.findViewById(R.id.avatar);
			row . messageText = (TextView) convertView.findViewById(R.id.message_text);
			row . timeText = (TextView)convertView.findViewById(R.id.message_time);
			row . nameText = (TextView)convertView.findViewById(R.id.user_name);
	    	convertView . setTag (row);
		} else { // there was a previous tag
			row = (MessageViewHolder)convertView.getTag ();
		}
	    // Checked after the row exists, so an out-of-range position still returns a usable but
	    // unbound view.
	    if (items . size () > position)
	    	msg = items . get (position);
	    else
	    	return convertView;
	    
	    activity . getResources ();

    	final String localString = msg . title;
		// The SPANNABLE buffer lets the returned text be cast to Spannable and colored black over
		// its whole length.
		row . messageText . setText (localString, TextView . BufferType . SPANNABLE);
		((Spannable)row . messageText . getText ()) . setSpan (new ForegroundColorSpan (Color . BLACK), 0, localString . length (), 0);
    	row . messageText . setTypeface (Typeface.DEFAULT_BOLD);

		row . position = position;
		
		Bitmap bitmap = null;
	
		final String pendingString = activity . getString (R.string.fanapp_chat_message_time_format);
		// The age is now minus lastModified minus wikiApplication.serverTimeOffset, plus one second.
		// For example, 61000 ms since modification with a serverTimeOffset of 0 gives 62000 ms.
		String ageString = DateUtil.formatTimeAgo (System.currentTimeMillis() - msg . lastModified - wikiApplication.serverTimeOffset + 1000L, 0);
		if (row . timeText != null) {
			// The XX placeholder in the format string is replaced with the formatted age.
			ageString = pendingString . replace ("XX", ageString);
			row.timeText.setText(ageString, TextView . BufferType . SPANNABLE);
			row.timeText.setTypeface(Typeface . DEFAULT_BOLD);
			((Spannable) row.timeText . getText ()) . setSpan (new ForegroundColorSpan (Color . RED), 0, ageString . length (), 0);
		}
		
		// Senders on the ignore list keep their row but show a fixed label instead of their name.
		if (IgnoreItem.getIgnoreItem (msg . userName) != null)
			row.nameText.setText ("<ignored>");
		else
			row.nameText.setText (msg.userName);

		if (msg.thumbnail != null) {
			bitmap = msg.thumbnail;
		}
		else if (msg.avatarFailed) {
			bitmap = BitmapFactory . decodeResource (activity.getResources (), R.drawable.avatar_broken);
		} else if (msg.url != null && msg.url.length () > 0 && msg.url.contains ("http://")) {
			bitmap = BitmapFactory . decodeResource (activity.getResources (), R.drawable.avatar_loading);
			// while scrolling, still start a download about one time in ten
			final boolean occasional_refresh = (System . currentTimeMillis () % 10) == 0;
			if (!isScrolling || occasional_refresh) {
				if (!wikiApplication.imageDownloadsDisabled && !msg.avatarRequested) {
					 // Setting avatarRequested before the request starts makes sure each item gets at
					 // most one download in flight. The message id is passed as the request id so
					 // onRequestDone can find the item.
					 msg.avatarRequested = true;
					HttpRequestThread.fetch(this, activity, msg.url, "", false, true, 30000, msg.id);
				}
			}
		} else {
			bitmap = BitmapFactory . decodeResource (activity.getResources(), R.drawable.avatar_default);
		}
		row.avatar.setImageBitmap(bitmap);
    	row . messageText . setTag (new Integer (position));
    	row . avatar . setTag (new Integer (position));
    
	    return convertView;
     }
    
    public final int getViewTypeCount () {
        return 1;
    }
    
    public final void onClick (android.view.View v) {
    }
    
	/** scroll listeners */
	public final void onScroll (AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		
	}
	
	// SCROLL_STATE_FLING or SCROLL_STATE_TOUCH_SCROLL happen when the list is moving (scrolling) or with a drag gesture (dragging) respectively.
	public final void onScrollStateChanged (AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView . OnScrollListener . SCROLL_STATE_IDLE:
			// Stopping re-enables every fetch in getView and saves the current position.
			isScrolling = false;
				if (activityRef != null) {
					ListActivity activity = activityRef.get ();
					if (activity != null) {
						savedFirstPosition = activity.getListView().getFirstVisiblePosition();
						View v = activity.getListView().getChildAt(0);
						savedScrollTop = (v == null) ? 0 : v.getTop();
					}
				}
				int first = view.getFirstVisiblePosition();
				int last = view.getLastVisiblePosition();
				int i;
				SavedItem entry;
				// Only visible rows have their failed flag cleared, so each gets one fresh request
				// when redrawn; off-screen rows keep the broken icon until scrolling stops on
				// them.
				for (i = first; i <= last; i++) {
					if (i < items.size ()) {
						entry = items . get (i);
						if (entry != null &&
								entry.avatarFailed) {
							entry.avatarFailed = false;
							entry.avatarRequested = false;
						}
					}
				}
				// The redraw calls getView for visible rows, which starts the retried downloads.
				notifyDataSetChanged();
			break;
		// Touch scrolling and flinging both make getView skip most avatar downloads.
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
			isScrolling = true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			isScrolling = true;
			break;
		}
		
	}

	@Override
	public final void onRequestDone (HttpRequestThread request) {
		// The request id is the message id given to fetch; the matching item may be null, and each
		// branch checks for that.
		final long message_id = request . getRequestId ();
		SavedItem item = SavedItem . findById (items, message_id);
		int status = request . getStatus ();
		final byte [] imageDataArray = request.getResponseBytes();
		// without a result stream the request is handled like a failed one
		if (request.getResultStream() == null)
			status = 2;
		// Statuses 1 to 3 count as failures and 4 as completion; any other status changes nothing
		// but still triggers the redraw.
		switch (status) {
			case 1:
			case 2:
			case 3:
				// A failure never overwrites a thumbnail that is already decoded.
				if (item != null && item.thumbnail == null) {
					item.avatarFailed = true;
				}
				break;
			case 4:
				final int imageDataSize = request . getContentLength ();
				if (item != null) {
					if (item . thumbnail == null) {
						// Only a reported length from 5 to 80000 bytes is decoded. For example, a
						// 120000-byte image is logged as odd and marked failed. The content
						// length, not the array length, bounds the decode.
						if (imageDataArray != null && imageDataSize <= 80000 && imageDataSize >= 5) {
							try {
								// Catching Throwable also covers OutOfMemoryError, so a bad or
								// huge image marks the avatar failed instead of ending the app.
								item . thumbnail = BitmapFactory . decodeByteArray (imageDataArray, 0, imageDataSize, wikiApplication.bitmapOptions);
							} catch (Throwable t) {
								item . thumbnail = null;
								item.avatarFailed = true;
								Log . e ("fanapp", "Image " + message_id + " threw " + t);
							}
							// decodeByteArray returns null for data it cannot decode, which also
							// counts as a failure.
							if (item.thumbnail == null) {
								item.avatarFailed = true;
							}
						} else if (imageDataArray == null) {
							item . thumbnail = null;
							item.avatarFailed = true;
							Log . w ("fanapp", "ChatMsgListAdapter.onHTTPRequestDone: msg id " + item . id + " of size " + imageDataSize + " had null imageData.");
						} else {
							item . thumbnail = null;
							item.avatarFailed = true;
							Log . w ("fanapp", "ChatMsgListAdapter.onHTTPRequestDone: msg id " + item . id + " of size " + imageDataSize + " is odd. Ignoring.");
						}
					} else {
						Log . e ("fanapp", "ChatMsgListAdapter.onHTTPRequestDone: for Chat Msg id " + message_id + ": mProfilePicBitmap was not null! Ignoring data.");
					}
				} else {
					Log . e ("fanapp", "onHTTPRequestDone() for msg  was null!");
				}
				break;
			default:
				break;
		}
		// Redraws so rows show the new thumbnail or the broken icon.
		if (items != null) {
			notifyDataSetChanged();
		}
	}

	@Override
	public final void onProgress (HttpRequestThread request, int status) {
	}
}
