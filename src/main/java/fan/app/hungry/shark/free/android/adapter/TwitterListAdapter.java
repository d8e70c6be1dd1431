/*
 * Adapts a vector of tweet items to a list view and fetches each row's thumbnail over HTTP only
 * when the row is drawn. getView binds rows and starts fetches, passing itself as the callback and
 * the item id as the request id. onRequestDone finds the item by that id, decodes the bytes or
 * marks the item failed, then refreshes the list. Scroll-state changes set isScrolling, which
 * throttles fetches, and on idle clear failures in the visible range so those rows are fetched
 * again. When isAdFooterShown holds, the list is cut to upgradeThreshold tweet rows followed by
 * one footer row.
 */
package fan.app.hungry.shark.free.android.adapter;

import android.app.ListActivity;
import android.graphics.BitmapFactory;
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

import fan.app.hungry.shark.free.android.R;
import fan.app.hungry.shark.free.android.activity.wiki_TwitterTweets;
import fan.app.hungry.shark.free.android.billing.BillingManager;
import fan.app.hungry.shark.free.android.model.ResultItem;
import fan.app.hungry.shark.free.android.network.HttpRequestThread;
import fan.app.hungry.shark.free.android.network.ProgressCallback;
import fan.app.hungry.shark.free.android.wikiApplication;

import java.lang.ref.WeakReference;
import java.util.Vector;

public final class TwitterListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, ProgressCallback {
    
    /**
     * Every method reads this vector; onRequestDone matches its entries against request ids, so
     * item ids should be distinct or only the first match is updated.
     */
    public Vector<ResultItem> items;
    private LayoutInflater inflater;
    /**
     * release sets this to null, after which getView hands back convertView untouched until attach
     * is called.
     */
    private WeakReference<ListActivity> activityRef;

    private static int TWEET_VIEW_TYPE = 0;
    private static int FOOTER_VIEW_TYPE = 1;
    
    public boolean loadingMore;
    public long refreshTime;
    public long oldestTweetId;
    public boolean isScrolling = false;
    /**
     * Written only by saveScrollPosition: the top pixel of the first child and the adapter
     * position of the first visible row.
     */
    public int savedTopOffset;
    public int savedFirstVisible;
    
    /**
     * Example: with shouldShowAds false, upgradeThreshold 20 and 25 items this is true; with 20
     * items it is false, because the size must exceed the threshold.
     */
    private boolean isAdFooterShown() {
    	
    	return !wikiApplication.shouldShowAds() &&
    			items != null &&
    			items.size() > wikiApplication.upgradeThreshold;
    	
    }
    
    /**
     * Left empty; the adapter shows no status text.
     */
    @Override
    public final void setStatusText(String statusText) {
    	
    }

    @Override
    public final int getCount() {
        // With the footer shown the count is threshold plus one, so in the example above positions
        // 0 to 19 are tweets and position 20 is the footer.
        return items == null ? 0 : (!isAdFooterShown() ? items.size() : wikiApplication.upgradeThreshold + 1);
    }

    @Override
    public final Object getItem(int i) {
        // Positions at or beyond items.size() give null instead of throwing.
        return (items != null && i < items.size() ? items.get(i) : null);
    }

    @Override
    public final long getItemId(int i) {
    	
        // -98 is returned when items is null; at the footer position the id is
        // BillingManager.UPGRADE_ITEM_ID instead of a tweet id.
        return items == null ? -98L :
        	!isAdFooterShown() ? items.get(i).id :
        		(i < wikiApplication.upgradeThreshold ? items.get(i).id : BillingManager.UPGRADE_ITEM_ID);
    }
    
    @Override
    public final int getItemViewType(int position) {
    	
    	// Only positions at or past the threshold become footers, and only while isAdFooterShown
    	// holds.
    	return items == null ? TWEET_VIEW_TYPE :
    		!isAdFooterShown() ? TWEET_VIEW_TYPE :
    			(position >= wikiApplication.upgradeThreshold ? FOOTER_VIEW_TYPE : TWEET_VIEW_TYPE);
    	
    }
	
    public TwitterListAdapter(ListActivity activity) {
        this.loadingMore = false;
    	this.items = new Vector<ResultItem>();
        this.activityRef = new WeakReference<ListActivity>(activity);
        this.inflater = LayoutInflater.from(activity);
    }
    
    /**
     * Left empty; only scroll-state changes are used.
     */
    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
    	
    }

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
    	
    	switch (scrollState) {
    	case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
    		isScrolling = true;
    		break;
    	case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
    		isScrolling = true;
    		break;
    	// On idle the flag is cleared first, so the rebinding triggered below can fetch images
    	// without the one-in-ten throttle.
    	case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
    		isScrolling = false;
    		
    		saveScrollPosition();
    		
    		// Reset failed thumbnails in the visible range so they are requested again
        	int firstTweet = view.getFirstVisiblePosition();
        	int lastTweet = view.getLastVisiblePosition();
        	for (int i = firstTweet; i <= lastTweet; ++i) {
        		// The visible range can include the footer position, which has no matching item.
        		if (i < items.size()) {
        			ResultItem item = (ResultItem) items.get(i);
            		
            		if (item != null && item.imageFailed) {
            			// Clearing imageRequested too lets getView start a new fetch, since a set
            			// imageRequested blocks a request.
            			item.imageFailed = false;
            			item.imageRequested = false;
            		}
        		}
        	}
        	
        	// Forces visible rows to rebind, so getView issues fetches for the items just reset.
        	this.notifyDataSetChanged();
        	
    		break;
    		
    	default:
    		break;
    	}
    	
    }
    
    public final void saveScrollPosition() {
		
    	if (activityRef != null) {
    		final ListActivity activity = activityRef.get();
    		if (activity != null) {
    			savedFirstVisible = activity.getListView().getFirstVisiblePosition();
    			View v = activity.getListView().getChildAt(0);
                // getTop of a row partly scrolled off the top is negative; 0 is stored when the
                // list has no children.
                savedTopOffset = (v == null) ? 0 : v.getTop();
    		}
    	}
		
	}
    
    @Override
    public final View getView(int position, View convertView, ViewGroup parent) {
    	
    	if (items == null || activityRef == null) {
    		return convertView; // Adapter was released.
    	}
    	
    	final ListActivity activity = activityRef.get();
    	if (activity == null) {
    		return convertView;
    	}
    	
    	final long now = System.currentTimeMillis();
    	
    	// Recycled views may come from either row kind, so the tag's class decides whether the
    	// view can be reused or a new one is inflated.
    	Object holder = (convertView == null ? null : convertView.getTag());
    	if (getItemViewType(position) == FOOTER_VIEW_TYPE) {
    		
    		// XX becomes the full item count, not the number of rows shown; with 25 items it reads
    		// 25.
    		String message = activity.getString(R.string.tweets_footer).replace("XX", Integer.toString(items.size()));
    		
    		// FOOTER
        	if (holder != null && holder.getClass() == TextHolder.class) {
        		((TextHolder)holder).text.setText(message);
        	    
        	} else {
        		
        		TextHolder h2 = new TextHolder();
    			convertView = inflater.inflate(R.layout.list_footer, null);
    			h2.text = (TextView) convertView.findViewById(R.id.footer_text);
    			h2.text.setText(message);
    			convertView.setTag(h2);
        		
        	}
    		
    	} else {
    		
    		ListRowHolder h;
    		if (holder != null && holder.getClass() == ListRowHolder.class) {
        		h = (ListRowHolder)convertView.getTag();
        	} else {
            	convertView = inflater.inflate(R.layout.tweet_row, null);
            	h = new ListRowHolder();
            	h.image = (ImageView) convertView.findViewById(R.id.tweet_icon);
            	h.title = (TextView) convertView.findViewById(R.id.tweet_text);
            	h.description = (TextView) convertView.findViewById(R.id.tweet_author);
            	h.detail = (TextView) convertView.findViewById(R.id.tweet_time);
            	convertView.setTag(h);
        	}
        	
    		 // The list may have changed since getCount() was called.
    		 if (items.size() > position) {
    			 ResultItem item = (ResultItem)items.get(position);
    		              
    			 if (item.image != null) {
    				 h.image.setImageBitmap(item.image);
    			 } else {
    				 if (item.imageFailed) {
    					 h.image.setImageResource(R.drawable.thumbnail_error);
    				 } else {
    					 if (item.imageUrl.contains("http://")) { // Thumbnail url!
    						 // Clears a bitmap left in a recycled row while the fetch is pending.
    						 h.image.setImageBitmap(null);
    						 
    			    		 // While scrolling, a fetch starts only when the current millisecond
    			    		 // ends in 0, about one bind in ten; for example time 1230 fetches and
    			    		 // 1231 does not.
    			    		 final boolean getThisImage = System.currentTimeMillis() % 10L == 0L; 
    			    		 if ((!isScrolling || getThisImage) && !wikiApplication.imageDownloadsDisabled && !item.imageRequested) { 
    			    			 // Set before the request so later binds of the same item do not
    			    			 // start duplicate fetches; only a failure reset in
    			    			 // onScrollStateChanged clears it.
    			    			 item.imageRequested = true;
    			    			 
    							 // The item id becomes the request id, which onRequestDone uses to
    							 // find the item again.
    							 HttpRequestThread.fetch(this, activity, item.imageUrl,
  								"", false, true, 30000, item.id);
    						 }
    			    		 
    					 } else {
    						 h.image.setImageResource(R.drawable.thumbnail_default);
    					 }
    				 }
    			 }
    			 
    			 // On SDK version 3 or lower the text is set plain, without source colouring or
    			 // query highlighting.
    			 if (wikiApplication.sdkVersion <= 3) {
    				 h.title.setText(item.text);
    			 } else {
    				 h.title.setText(item.text, TextView.BufferType.SPANNABLE);
    				 
    				 // The cast holds because the text was set with BufferType.SPANNABLE.
    				 Spannable word = (Spannable) h.title.getText();
    				 
    				 if (item.source != null && (item.source.contains("http://") || item.source.contains("https://"))) {
    					 // Only the first occurrence of the source inside the text is coloured.
    					 final int idx = item.text.indexOf(item.source);
    					 if (idx != -1) {
    						 word.setSpan(new ForegroundColorSpan(0xFF0084B4), idx, idx + item.source.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
    					 }
    				 }
    				 
					 // The activity must be a wiki_TwitterTweets here, or the cast throws.
					 ResultItem.highlight(word, item, ((wiki_TwitterTweets)activity).searchQuery);
    			 }
    			 
    			 h.description.setText(item.author);
    			 
    			 // Younger than 30 days: relative time, otherwise the full date
    			 if (now - wikiApplication.serverTimeOffset - item.timestamp < 2592000000L) {
    				 String elapsed = fan.app.hungry.shark.free.android.util.DateUtil.formatTimeAgo(
    						 (now - wikiApplication.serverTimeOffset) - item.timestamp, wikiApplication.language);
    				 h.detail.setText(activity.getString(R.string.time_ago).replace("XX", elapsed));
    				 
    			 } else {
    				 h.detail.setText(activity.getString(R.string.posted_on).replace("XX", fan.app.hungry.shark.free.android.util.DateUtil.formatDate(item.timestamp, "MMMMM d, yyyy")));	 
    				 
    			 }
    			 
    		 }
    	}
        
        return convertView;
        
    }
    
	/**
	 * Items stay in place; only the activity and inflater are dropped until attach supplies new
	 * ones.
	 */
	public final void release() {
		activityRef = null;
		inflater = null;
	}

	public final void attach(ListActivity activity) {
		activityRef = new WeakReference<ListActivity>(activity);
		inflater = LayoutInflater.from(activity);
	}
	
	@Override
	public final void onRequestDone(HttpRequestThread request) {
		
		final long id = request.getRequestId();
		
		// Stays null when the item was removed before the response arrived.
		ResultItem item = null;
		if (items != null) {
    		for (ResultItem i : items) {
    			if (i.id == id) {
    				item = i;
    				break;
    			}
    		}
    	}
    
		final int status = request.getStatus();
		final byte[] imageBytes = request.getResponseBytes();
    	// A missing result stream counts as code 2 whatever the status; codes 1 to 3 are handled
    	// as failures, 4 as a finished download, and any other code only refreshes the list.
    	final int code = (request.getResultStream() == null ? 2 : status);
		
		switch (code) {
		case 1:
		case 2:
		case 3:
			if (item != null) {
				// request failed
				if (item.image == null) {
					// A failure only marks the item when no image exists yet; imageFailed makes the
					// row show the error thumbnail.
					item.imageFailed = true;
				}
			}
			
			break;
			
		case 4:
			// The content length, not the array length, bounds the decode below.
			final int size = request.getContentLength();
			if (item != null) {
				if (item.image != null) {
					Log.e("fanapp", "onHTTPRequestDone() for WikiTweet id " + id + ": mGalleryBitmap was not null! Ignoring data.");
					// Returns without notifyDataSetChanged, since the row's data did not change.
					return;
				} else {
					if (imageBytes == null) {
						item.image = null;
						item.imageFailed = true;
						
						Log.e("fanapp", "TwitterListAdapter.onHTTPRequestDone: Tweet " +
								item.text + " of size " + size + " had null imageData.");
					} else if (size > 120000 || size < 5) {
						Log.e("fanapp", "TwitterListAdapter.onHTTPRequestDone: Tweet " +
								item.text + " of size " + size + " is odd. Ignoring.");
						
						item.image = null;
						item.imageFailed = true;
					} else {
						try {
							// decodeByteArray gives null for undecodable data; catching Throwable
							// also covers OutOfMemoryError on large bitmaps.
							item.image = BitmapFactory.decodeByteArray(imageBytes, 0, size, wikiApplication.bitmapOptions);
						} catch (Throwable t) {
							item.image = null;
							item.imageFailed = true;
							
							Log.e("fanapp", "Image " + id + " threw " + t);
						}
						
						if (item.image == null) {
							item.imageFailed = true;  // this means it's eligible for retrieval still
						}
					}
				}
				
			} else {
				Log.e("fanapp", "onHTTPRequestDone() for WikiTweet id " + id + " was null!");
			}
			
			break;
		
		}
		
		// Rebinds rows so the new bitmap or the error thumbnail appears.
		if (items != null) {
			this.notifyDataSetChanged();
		}
		
	}


	@Override
	public final void onProgress(HttpRequestThread request, int statusCode) {
		
		
	}

}
