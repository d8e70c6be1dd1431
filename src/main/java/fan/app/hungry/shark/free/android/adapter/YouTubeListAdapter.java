/*
 * Fills list rows for video records with a thumbnail, description, source text and published date,
 * and fetches missing thumbnails through HttpRequestThread. getView reuses or inflates a row,
 * picks the thumbnail or a placeholder, and may start a request whose id is the record's sequence.
 * onRequestDone finds the record by that id, decodes the bytes or marks the record failed, then
 * redraws. onScrollStateChanged keeps isScrolling, which holds back new requests, and when
 * scrolling stops it clears failed visible rows so they are requested again; detach and attach
 * swap the host activity.
 */
package fan.app.hungry.shark.free.android.adapter;

import android.app.ListActivity;
import android.content.res.Resources;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import fan.app.hungry.shark.free.android.model.Record;
import fan.app.hungry.shark.free.android.network.ProgressCallback;
import fan.app.hungry.shark.free.android.network.HttpRequestThread;
import fan.app.hungry.shark.free.android.util.BitmapUtil;
import fan.app.hungry.shark.free.android.util.DateUtil;
import fan.app.hungry.shark.free.android.wikiApplication;
import fan.app.hungry.shark.free.android.R;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * List adapter for video records that fetches each row's thumbnail lazily and holds back new
 * requests while the list is scrolling. On a record, thumbnailFailed marks a failed thumbnail and
 * thumbnailRequested marks a request already made.
 */
public final class YouTubeListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, ProgressCallback {

	/*--------------------------
	 * Fields
	 ---------------------------*/
	private WeakReference<ListActivity> activityRef;
	/**
	 * Always 0, and getViewTypeCount returns 1, so every row has the same type and any recycled
	 * row can be rebound.
	 */
	private static int viewType = 0;
	private LayoutInflater mInflater;
	/**
	 * Written only by onScrollStateChanged; while true, getView mostly skips starting new
	 * thumbnail requests.
	 */
	private boolean isScrolling = false;
	public Vector<Record> records = new Vector<Record>();
	/**
	 * Set by saveScrollPosition: the adapter index of the first visible row and that row's top
	 * offset in pixels.
	 */
	public int savedFirstPosition, firstVisibleOffset;
	public long scrollItemId, lastUpdateTime;
	public boolean paused = false;

	/*--------------------------
	 * operations
	 ---------------------------*/
	public YouTubeListAdapter(ListActivity activity) {
		activityRef = new WeakReference<ListActivity>(activity);
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public final void setStatusText(String status) { }
	public final int getCount() {return records == null? 0 : records.size(); }
	public final Object getItem(int pos) { return records !=null && pos < records.size() ? records.get(pos) : null; }
	/**
	 * The id is the record's sequence, not the position; the same value is the request id that
	 * onRequestDone matches on.
	 */
	public final long getItemId(int id) { return records == null ? -98 : records.get(id).sequence; }
	public final int getItemViewType(int pos) { return viewType; }
	public final int getViewTypeCount() { return 1; }

	public final View getView(int position, View convertView, ViewGroup parent) {
		// check members
		if (records == null || activityRef == null) return convertView;
		ListActivity activity = activityRef.get();
		if (activity == null) return convertView;
		
		// get current system time
		long currentTime = System.currentTimeMillis();
		
		Object tag = (convertView == null) ? null : convertView.getTag();
		ChatRowHolder holder;
		// A recycled row is reused only if its tag is exactly a ChatRowHolder; otherwise a new row
		// is inflated and its holder is cached in the tag.
		if (tag != null && tag.getClass() == ChatRowHolder.class) {
			holder = (ChatRowHolder) convertView.getTag();
		} else {
			convertView = mInflater.inflate(R.layout.video_list_row, null);
			holder = new ChatRowHolder();
			holder.icon = (ImageView) convertView.findViewById(R.id.thumbnail);
			holder.actionButton = (Button) convertView.findViewById(R.id.action_button);
			holder.container = (LinearLayout) convertView.findViewById(R.id.row_container);
			holder.subtitle = (TextView) convertView.findViewById(R.id.subtitle);
			holder.timeView = (TextView) convertView.findViewById(R.id.time);
			holder.title = (TextView) convertView.findViewById(R.id.title);

			// save the holder in the view's tag
			convertView.setTag(holder);
		} 
		// When the position is beyond the records, the row is returned with whatever content it
		// already had.
		if (records.size() > position) {
			// the record shown in this row
			Record chatMessage = records.get(position);
			
			// on old platform versions, remove the action button and make the row parts non-clickable
			if (wikiApplication.sdkVersion <= 3) {
				// On a recycled row the button may already be gone, so a null parent is skipped
				// rather than removed again.
				ViewGroup parentView = (ViewGroup) holder.actionButton.getParent();
				if (parentView != null) parentView.removeView(holder.actionButton);
				holder.subtitle.setClickable(false);
				holder.subtitle.setFocusable(false);
				holder.icon.setClickable(false);
				holder.icon.setFocusable(false);
				holder.container.setClickable(false);
				holder.container.setFocusable(false);
			}
			holder.icon.setTag(position);
			Resources res = activity.getResources();
			Drawable[] layers = null;
			// instantiate store for layer drawables
			if (wikiApplication.sdkVersion >= 4) {
				// One layer normally; when ads are off and the position is at or past
				// upgradeThreshold, a second layer puts the lock overlay on top of the image.
				if (wikiApplication.shouldShowAds() || position < wikiApplication.upgradeThreshold) {
					layers = new Drawable[1];
				} else {
					layers = new Drawable[2];
					layers[1] = res.getDrawable(R.drawable.locked_overlay);
				}
			}
			// Precedence: a decoded thumbnail, then the failed image, then loading (with a
			// possible request) for an http url, and otherwise the unavailable image.
			if (chatMessage.thumbnail != null) {
				// below version 4, set the bitmap directly
				if (wikiApplication.sdkVersion >= 4) {
					layers[0] = BitmapUtil.bitmapToDrawable(res, chatMessage.thumbnail);
					if (!wikiApplication.shouldShowAds() && position >= wikiApplication.upgradeThreshold) {
						// An alpha of 75 out of 255 dims the thumbnail beneath the lock overlay.
						layers[0].setAlpha(75);  
					}
				} else {
					holder.icon.setImageBitmap(chatMessage.thumbnail);
				}
			} else if (chatMessage.thumbnailFailed) {
				if (wikiApplication.sdkVersion >= 4) {
					layers[0] = res.getDrawable(R.drawable.image_failed);
				} else {
					holder.icon.setImageResource(R.drawable.image_failed);
				}
			} else if (chatMessage.imageUrl.contains("http://")) {
				// set loading icon
				if (wikiApplication.sdkVersion >= 4) {
					layers[0] = res.getDrawable(R.drawable.thumbnail_loading);
				} else {
					holder.icon.setImageResource(R.drawable.thumbnail_loading);
				}
				// occasionally request the thumbnail even while scrolling
				boolean skipCacheEveryTenRows = System.currentTimeMillis() % 10 == 0;
				// A request starts only when the list is idle (or the millisecond clock ends in
				// 0), downloads are enabled and no request was made yet; thumbnailRequested is set
				// first, so rebinding the row does not send a duplicate.
				if ((!isScrolling || skipCacheEveryTenRows) && !wikiApplication.imageDownloadsDisabled && !chatMessage.thumbnailRequested) {
					chatMessage.thumbnailRequested = true;
					// Asks the server to scale the image to at most 150 by 100 and return a JPEG,
					// with the source url passed through DateUtil.encode.
					String subUrl = "Command=ScaleImage&usecache=1&maxw=150&maxh=100&if=jpg&imgurl=" + DateUtil.encode(chatMessage.imageUrl);
					// Sends to baseUrl with a 30000 ms timeout, passing the record's sequence as
					// the request id.
					HttpRequestThread.fetch(this, activity, wikiApplication.baseUrl, subUrl, false, false, 30000, chatMessage.sequence);
				}
			} else {
				if (wikiApplication.sdkVersion >= 4) {
					layers[0] = res.getDrawable(R.drawable.image_unavailable);
				} else {
					holder.icon.setImageResource(R.drawable.image_unavailable);
				}
			}
			// On version 4 and above the chosen layers are applied together; on older versions the
			// image was already set directly above.
			if (wikiApplication.sdkVersion >= 4) {
				LayerDrawable drawable = new LayerDrawable(layers);
				holder.icon.setImageDrawable(drawable);
			}

			holder.actionButton.setTag(position);
			holder.container.setTag(position);
			
			holder.subtitle.setText(chatMessage.description);
			String time = chatMessage.source;
			holder.timeView.setText(time);
			// Replaces "XX" in the published_date string with the timestamp as full month name,
			// day and four-digit year.
			holder.title.setText(activity.getString(R.string.published_date).replace("XX", DateUtil.formatDate(chatMessage.timestamp, "MMMMM d, yyyy")));
		}
		return convertView;
	}

	public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) { }

	/**
	 * Fling and touch scroll set isScrolling; only the idle state clears it and resumes loading.
	 */
	public final void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
			isScrolling = true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL: 
			isScrolling = true;
			break;
		case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
			// set isscrolling flag to immediately load visible rows after user stops scrolling
			isScrolling = false;

			// save the current scroll position
			saveScrollPosition();

			// go through the visible rows
			int firstItem = view.getFirstVisiblePosition();
			int lastItem = view.getLastVisiblePosition();
			int item;
			Record imageAttachment;

			// Walks the visible positions and stops at the end of records.
			for (item = firstItem; item <= lastItem; ++item) {
				if (item >= records.size()) { break; }
				imageAttachment = records.get(item);

				// reset failed rows so their thumbnails are requested again
				if (imageAttachment != null && imageAttachment.thumbnailFailed) {
					// Clearing both flags lets the redraw below request the thumbnail again.
					imageAttachment.thumbnailFailed = imageAttachment.thumbnailRequested = false;
				}
			}
			// Rebinds the visible rows now that isScrolling is false, so their pending thumbnails
			// get requested.
			notifyDataSetChanged();
			break;
		}
	}
	
	// save the scroll position
	public final void saveScrollPosition() {
		if (activityRef != null) {
			ListActivity activity = activityRef.get();
			if (activity != null) {
				// get the first visible position and its offset from the screen top so that position can be restored later
				savedFirstPosition = activity.getListView().getFirstVisiblePosition();
				View v = activity.getListView().getChildAt(0);
				// The top of the first child, which is negative when that row is partly scrolled
				// off; a row 20 px above the top gives -20, and an empty list gives 0.
				firstVisibleOffset = (v == null) ? 0 : v.getTop();
			}
		}
	}

	// release and re-attach the host activity
	public final void detach() { activityRef = null; mInflater = null; }
	/**
	 * Restores a weak reference and a new inflater; until then getView returns convertView as it
	 * is.
	 */
	public final void attach(ListActivity activity) {
		activityRef = new WeakReference<ListActivity>(activity);
		mInflater = LayoutInflater.from(activity);
	}

	@Override
	public final void onRequestDone(HttpRequestThread req) {
		long id = req.getRequestId();
		Record notification = null;
		if (records != null) {
            // Linear search by sequence; if no record matches, notification stays null and the
            // data is dropped.
            for (Record itm : records) {
                if (itm.sequence == id) {
                    notification = itm;
                    break;
                }
            }
        }
		int errorId = req.getStatus();
		byte[] imageData = req.getResponseBytes();
		
		// A missing result stream is treated as status 2, a failure, whatever the status says.
		switch (req.getResultStream() == null ? 2 : errorId) {
		// the request failed: mark the record as failed
		case 1:
		case 2:
		case 3:
			// A failed request leaves thumbnailRequested true, so getView does not retry until
			// scrolling stops with the row visible.
			if (notification != null && notification.thumbnail == null) {
				notification.thumbnailFailed = true;
			}
			break;

		case 4: // if the request was successful, redraw the requested thumbnail
			int bytesRead = req.getContentLength();
			if (notification != null) {
				// An existing thumbnail is kept and the method returns without a redraw.
				if (notification.thumbnail != null) {
					Log.e("fanapp", "onHTTPRequestDone() for NewsArticleLink id " + id + ": mGalleryBitmap was not null! Ignoring data.");
					return;
				} else if (imageData == null) {
					notification.thumbnail = null;
					notification.thumbnailFailed = true;
					Log.w("fanapp", "YouTubeListAdapter.onHTTPRequestDone: Video " + notification.description + " of size " + bytesRead + " had null imageData.");
					break;
				} else if (bytesRead > 80000 || bytesRead < 5) {
					notification.thumbnail = null;
					notification.thumbnailFailed = true;
					Log.w("fanapp", "YouTubeListAdapter.onHTTPRequestDone: Video " + notification.description + " of size " + bytesRead + " is odd. Ignoring.");
					break;
				}
				// generate the bitmap object from the data.
				try {
					// Decodes only the first bytesRead bytes, using the reported content length
					// rather than the array length.
					notification.thumbnail = BitmapFactory.decodeByteArray(imageData, 0, bytesRead, wikiApplication.bitmapOptions);
				} catch (Throwable e) {
					notification.thumbnail = null;
					notification.thumbnailFailed = true;
					Log.e("fanapp", "Image " + id + " threw " + e);
				}
				// decodeByteArray returns null for data it cannot decode without throwing, so the
				// null check also catches that case.
				if (notification.thumbnail == null) {
					// decoding failed: the row shows the failed image
					notification.thumbnailFailed = true;
				}
			} else {
				Log.e("fanapp", "onHTTPRequestDone() for NewsArticleLink id " + id + " was null!");
				break;
			}
			break;

		default:
			break;
		}
		if (records != null) {
			// The redraw runs after failures as well, so the row switches to the failed image.
			notifyDataSetChanged();
		}
	}

	@Override
	public final void onProgress(HttpRequestThread req, int streamOffset) { }

}
