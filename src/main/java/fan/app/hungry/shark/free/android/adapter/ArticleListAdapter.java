/*
 * Turns a vector of ScoredItem objects into list rows showing a thumbnail, title, description and
 * a detail line chosen by the list mode. getView fills each row and starts an HTTP image fetch for
 * any item whose image is not loaded, failed or already requested. onRequestDone decodes the
 * returned bytes into that item and calls notifyDataSetChanged so the row is drawn again.
 * onScrollStateChanged sets isScrolling, which limits fetches during a scroll, and when scrolling
 * stops it saves the scroll position and clears failure flags on visible rows so they retry. The
 * activity is held weakly, and after detach no rows are built until attach supplies a new activity
 * and inflater.
 */
package fan.app.hungry.shark.free.android.adapter;

import android.app.ListActivity;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AbsListView.OnScrollListener;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import fan.app.hungry.shark.free.android.locale.LocaleInfo;
import fan.app.hungry.shark.free.android.model.ScoredItem;
import fan.app.hungry.shark.free.android.network.HttpRequestThread;
import fan.app.hungry.shark.free.android.network.ProgressCallback;
import fan.app.hungry.shark.free.android.util.DateUtil;
import fan.app.hungry.shark.free.android.wikiApplication;

import java.lang.ref.WeakReference;
import java.util.Vector;

import fan.app.hungry.shark.free.android.R;

/**
 * <em>ArticleListAdapter</em> is an ListAdapter class implementing the ListView ListAdapter for article lists.
 * <p>
 */
public final class ArticleListAdapter extends BaseAdapter implements OnScrollListener, ProgressCallback {
	/**
	 * There is only one view type, so this value must stay below getViewTypeCount, which returns
	 * 1.
	 */
	private static int defaultViewType = 0;
	public Vector<ScoredItem> items = new Vector<ScoredItem>();
	/**
	 * Searched only in onRequestDone, when a response's id is not found in items.
	 */
	public Vector<ScoredItem> pendingItems;
	/**
	 * Set together with firstItemTop by saveScrollPosition.
	 */
	public int savedFirstPosition;
	public int firstItemTop;
    public boolean enabled = false;
    public long lastRefreshTime;
    public long lastRequestTime;
    public boolean isScrolling = false;
    private LayoutInflater inflater;
    private WeakReference<ListActivity> activityRef;
	/**
	 * Picks the detail text (0 count, 1 time ago, 2 distance, 3 no detail) and sets usecache=1 for
	 * modes 0 and 3.
	 */
	private int mode;
    public ArticleListAdapter(ListActivity activity, int m) {
		activityRef = new WeakReference<ListActivity>(activity);
		mode = m;
		inflater = LayoutInflater.from(activity);
	}   
	@Override
	public void setStatusText (String text) {
	
	}
	public int getCount() {
		return items == null ? 0 : items.size();
	}
	public Object getItem(int pos) {
		return items != null && pos < items.size() ? items.get(pos) : null;
	}
	public long getItemId(int pos) {
		// Returns -98 when pos is past the end.
		return items != null && pos < items.size() ? items.get(pos).id : -98;
	}
	@Override
	public int getItemViewType(int position) {    
    	return defaultViewType;
    }
	@Override
    public int getViewTypeCount() {
    	return 1;
    }
	public View getView(int position, View view, ViewGroup parent) {
		if (items == null || activityRef == null) {
			return view;
		}
    	ListActivity activity = activityRef.get();
    	if (activity == null) {
    		return view;
    	}
    	long now = System.currentTimeMillis();

    	ArticleRowHolder holder;
    	Object ho = view == null ? null : view.getTag(); 
    	// A recycled view is reused only if its tag is exactly an ArticleRowHolder; any other tag
    	// causes a fresh row to be inflated.
    	if (ho == null || ho.getClass() != ArticleRowHolder.class) {
    		view = inflater.inflate(R.layout.article_row, null);
    		holder = new ArticleRowHolder();
    		holder.image = (ImageView) view.findViewById(R.id.article_image);
    		holder.title = (TextView) view.findViewById(R.id.article_title);
    		holder.description = (TextView) view.findViewById(R.id.article_description);
    		holder.detail = (TextView) view.findViewById(R.id.article_detail);
    		view.setTag(holder);
    	}
    	else {
    		holder = (ArticleRowHolder) view.getTag();
    	}
    	if (items.size() > position) {
    		ScoredItem item = items.get(position);
    		if (item.image != null) {
    			holder.image.setImageBitmap(item.image);
    		} 
    		else if (item.imageFailed) {
    			holder.image.setImageResource(R.drawable.image_placeholder);
    		} 
    		else if (item.imageUrl.contains("http://")) {
    			// Clears the bitmap left by the row's previous item so it is not shown while this
    			// item's image is pending.
    			holder.image.setImageBitmap(null);
    			// True only when the current millisecond count is a multiple of 10.
    			boolean req = System.currentTimeMillis() % 10 == 0;
    			if (isScrolling && !req) {
    				// While scrolling, only about one in ten images is requested
    			} 
    			else if (wikiApplication.imageDownloadsDisabled || item.imageRequested) {
    				// Skip those that have previously been initiated
            	} 
    			else {
    				// Set before the fetch so later getView calls for the same item do not start a
    				// second request; it is cleared again only for failed items when scrolling
    				// stops.
    				item.imageRequested = true;
    				// The height limit is 150 divided by the aspect ratio, with 1.5 used when the
    				// ratio is 0: ratio 0 gives maxh 100, and ratio 2 gives 75. The int cast
    				// truncates.
    				float score = item.aspectRatio == 0 ? 1.5f : item.aspectRatio;
    				int maxHeight = (int) (150.0 / score);
    				int usecache = mode == 0 || mode == 3 ? 1 : 0;
	    	    	// item.id is passed as the request id so that onRequestDone can match the
	    	    	// response back to this item.
	    	    	HttpRequestThread.fetch(this, activity, wikiApplication.baseUrl, "Command=ScaleImage&usecache=" + usecache + "&maxw=150&maxh=" + maxHeight + "&if=jpg&imgurl=" + DateUtil.encode(item.imageUrl), false, false, 30000, item.id);
    			}
    		} 
    		else {
    			holder.image.setImageResource(R.drawable.no_image);
    		}
    		holder.title.setText(item.title);
    		String desc = item.description;
    		// A description holding the literal text "null" is shown as empty.
    		if (desc.equals("null")) {
    			desc = "";
    		}
    		holder.description.setText(desc);
			// The detail text depends on the list mode
			switch (mode) {
				case 0: {
					String order = LocaleInfo.numberFormat.format(item.order);
					// The formatted number replaces the XX placeholder in the string resource; the
					// same pattern is used in the other modes.
					holder.detail.setText(activity.getString(R.string.article_count).replace("XX", order));
					break;
				}
				case 1: {
					// The age is now minus serverTimeOffset minus the item's timestamp, so the
					// timestamp is compared on the adjusted clock.
					String timedifStr = DateUtil.formatTimeAgo(now - wikiApplication.serverTimeOffset - item.timestamp, wikiApplication.language);
					holder.detail.setText(activity.getString(R.string.article_time_ago).replace("XX", timedifStr));
					break;
				}  
				case 2: {
					// In USA we use miles, everywhere else we use metric.
					if (LocaleInfo.isUnitedStates()) {
						// Converts kilometres to miles, so a weight of 10 gives about 6.21 before
						// formatting.
						double miles = item.weight * 0.621371192;
						String distance = LocaleInfo.decimalFormat.format(miles);
						holder.detail.setText(activity.getString(R.string.distance_miles).replace("XX", distance));
					} else {
						String kilometer = LocaleInfo.decimalFormat.format(item.weight);
						holder.detail.setText(activity.getString(R.string.distance_kilometers).replace("XX", kilometer));
					}
					break;
				} 
				case 3: {
					holder.description.setMaxLines(3);
					// Remove detail column since it isn't used for this list-type
					ViewGroup vg = (ViewGroup) holder.detail.getParent();
					if (vg != null) {
						vg.removeView(holder.detail);
					}
					break;
				}
			}
    	}
		return view;
    }

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		switch (scrollState) {
		case (OnScrollListener.SCROLL_STATE_FLING):
			isScrolling = true;
			break;
		case (OnScrollListener.SCROLL_STATE_IDLE):
			isScrolling = false;
			saveScrollPosition();

			// Reset failed images in the visible range so that they are requested again
			int firstPosition = view.getFirstVisiblePosition();
			int endPosition = view.getLastVisiblePosition();
			for (int i=firstPosition; i<=endPosition; i++) {
				if (i < items.size()) {
					ScoredItem item = items.get(i);
					if (item != null) {
						if (item.imageFailed) {
							item.imageFailed = false;
							item.imageRequested = false;
						}
					}
				} else {
					break;
				}
			}
			// Rebinds the rows so that the items reset above are fetched again.
			notifyDataSetChanged();
			break;
		case (OnScrollListener.SCROLL_STATE_TOUCH_SCROLL):
			isScrolling = true;
			break;
		}
	}
	
	/** Save first visible list position. */
	public void saveScrollPosition() {
		if (activityRef == null) {
			return;
		}
    	ListActivity activity = activityRef.get();
    	if (activity == null) {
    		return;
    	}
    	savedFirstPosition = activity.getListView().getFirstVisiblePosition();
    	View v = activity.getListView().getChildAt(0);
    	// The pixel offset of the first visible child, or 0 when the list has no children.
    	firstItemTop = (v == null) ? 0 : v.getTop();
	}

	/** Detach the activity because the activity is about to be killed. */
	public void detach() {
		// After this, getView returns the passed view unchanged and saveScrollPosition does
		// nothing until attach is called.
		activityRef = null;
		inflater = null;
		
	} 
	/** Attach the adapter to an activity in case it has been killed and the adapter re-used. */
	public void attach(ListActivity act) {
		activityRef = new WeakReference<ListActivity>(act);
		inflater = LayoutInflater.from(act);
	} 
	
	@Override
	public void onRequestDone(HttpRequestThread req) {
    	long requestId = req.getRequestId();
    	ScoredItem item = ScoredItem.findById(items, requestId);
    	if (item == null) {
    		item = ScoredItem.findById(pendingItems, requestId);
    	}
		int resultCode = req.getStatus();

		byte[] imageData = req.getResponseBytes();
		// A missing result stream counts as code 2, a failure, whatever the reported status.
		if (req.getResultStream() == null) {
			resultCode = 2;
		}
		
		switch (resultCode) {
		case 1:
		case 2:
		case 3: {
			// The item is marked failed only if it has no image yet, so an image that is already
			// shown is kept.
			if (item != null && item.image == null) {
				item.imageFailed = true;
			}
			break;
		}
		case 4: {
			// The content length is used both for the 5 to 40000 byte range check and as the
			// decode length.
			int fileSize = req.getContentLength();
			if (item != null) {
				if (item.image != null) {
					Log.w("fanapp", "onHTTPRequestDone() for ArticleMini id " + requestId + ": mGalleryBitmap was not null! Ignoring data.");
					// Returns before notifyDataSetChanged, because nothing changed.
					return;
				}
				if (imageData == null) {
					item.image = null;
					item.imageFailed = true;
					Log.e("fanapp", "ArticleMiniListAdapter.onHTTPRequestDone: am " + item.title + " of size " + fileSize + " had null imageData.");
				} 
				else if (fileSize > 40000 || fileSize < 5) {
					item.image = null;
					item.imageFailed = true;
					Log.e("fanapp", "ArticleMiniListAdapter.onHTTPRequestDone: am " + item.title + " of size " + fileSize + " is odd. Ignoring.");
				} 
				else {
					try {
						item.image = BitmapFactory.decodeByteArray(imageData, 0, fileSize, wikiApplication.bitmapOptions);
					} catch (Throwable t) {
						item.image = null;
						item.imageFailed = true;
						Log.e("fanapp", "Image " + requestId + " threw " + t);
					}
					// decodeByteArray returns null for data it cannot decode, and that case is
					// treated as a failure.
					if (item.image == null) {
						item.imageFailed = true;
					}
				}
        	} else {
        		Log.e("fanapp", "onHTTPRequestDone() for ArticleMini id " + requestId + " was null!");
        	}
			break;
		}
		} // switch(resultCode)
		// Runs for every result code, including codes the switch does not handle.
		if (items != null) {
			this.notifyDataSetChanged();
		}
	}
	
	@Override
	public void onProgress(HttpRequestThread req, int read) {
	}
}
