package fan.app.hungry.shark.free.android.adapter;

import android.app.Activity;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.LayerDrawable;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import fan.app.hungry.shark.free.android.activity.wiki_GoogleImages;
import fan.app.hungry.shark.free.android.network.ProgressCallback;
import fan.app.hungry.shark.free.android.network.HttpRequestThread;
import fan.app.hungry.shark.free.android.util.BitmapUtil;
import fan.app.hungry.shark.free.android.wikiApplication;
import fan.app.hungry.shark.free.android.R;

import java.lang.ref.WeakReference;
import java.util.Vector;

/**
 * Adapter for the image gallery that loads each item's picture with one Request per position. An
 * item's loadState runs 0 (not requested), 1 (full image pending), 2 (full image done), 3 (full
 * image failed), 4 (thumbnail pending), 5 (thumbnail done) and 6 (thumbnail failed).
 */
public final class GalleryAdapter extends BaseAdapter implements ProgressCallback {

	/*--------------------------
	 * constants
	 ---------------------------*/
	final int thumbWidth = 120;
	final int thumbHeight = 100;
	/**
	 * Once getView sees an sdkVersion of 3 or less this is set false, and nothing shown sets it
	 * back.
	 */
	boolean useLayerDrawables = true;

	/*--------------------------
	 * Fields
	 ---------------------------*/
	public Vector<ResultItem> items = new Vector<ResultItem>();
	/**
	 * One cached LayerDrawable per position. setItems sizes it to match the URL list, and getView
	 * reuses an entry once it is built.
	 */
	public LayerDrawable[] layers = null;
	/**
	 * Held weakly so that a pending request does not keep a finished activity alive. Callbacks
	 * return early once the activity is gone.
	 */
	private WeakReference<Activity> activityRef;
	private int backgroundResId;

	/*--------------------------
	 * Operations
	 ---------------------------*/
	public GalleryAdapter(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);

		// load the gallery's backgound-image
		TypedArray tArray = activity.obtainStyledAttributes(R.styleable.GalleryTheme);
		// If the theme does not define the attribute, this is 0 and the view gets no background.
		backgroundResId = tArray.getResourceId(0, 0);
		tArray.recycle();
	}

	public final void setActivity(Activity activity) {
		activityRef = new WeakReference<Activity>(activity);
	}

	/*---------------------------
	 * Adapter members
	 ---------------------------*/
	public final int getCount() { return items == null ? 0 : items.size(); }
	public final Object getItem(int position) { return items == null ? null : items.get(position); }
	/**
	 * Returns the position itself, or -98 when there are no items.
	 */
	public final long getItemId(int id) { return items == null ? -98 : id; }

	/**
	 * Builds a fresh ImageView on every call and ignores convertView. A call can also move the
	 * item's loadState forward and start a network request.
	 */
	public final View getView(int position, View convertView, ViewGroup parent) {
		// check members
		if (items == null) return null;
		Activity activity = activityRef.get();
		if (activity == null) return null;

		// get the gallery item represented by the current "position" integer index
		ResultItem item = items.get(position);
		ImageView view = new ImageView(activity);
		view.setLayoutParams(new Gallery.LayoutParams(thumbWidth, thumbHeight));
		view.setBackgroundResource(backgroundResId);
		Resources res = activity.getResources();
		Drawable[] drawables = null;

		// layer drawables are only used above version 3
		if (wikiApplication.sdkVersion <= 3) {
			useLayerDrawables = false;
		}

		// instantiate store for layer drawables
		if (useLayerDrawables) {
			// Positions at or beyond upgradeThreshold get a second layer with the lock overlay on
			// top, unless ads are being shown.
			if (wikiApplication.shouldShowAds() || position < wikiApplication.upgradeThreshold) {
				drawables = new Drawable[1];
			} else {
				drawables = new Drawable[2];
				drawables[1] = res.getDrawable(R.drawable.locked_overlay);
			}
		}

		// request not yet made: make it now and indicate the request was made
		// request in progress, but not finished: set gallery default "loading" image
		// request made, but request failed: set gallery default missing image
		// request made, request completed: set the gallery's content image
		switch (item.loadState) {
		case 0:
			if (item.url.contains("http://")) {
				if (useLayerDrawables) {
					drawables[0] = res.getDrawable(R.drawable.image_loading);
				} else {
					view.setImageResource(R.drawable.image_loading);
				}
				// The state is set before the fetch so that a redraw while the request is pending
				// does not start a second request.
				item.loadState = 1;
				// The position doubles as the request id, and onRequestDone uses it to find the
				// item.
				HttpRequestThread.fetch(this, activity, item.url, "", false, true, 5000, position);
			} else {
				// no usable url: show the placeholder image
				if (useLayerDrawables) {
					drawables[0] = res.getDrawable(R.drawable.image_unavailable);
				} else {
					view.setImageResource(R.drawable.image_unavailable);
				}
			}
			break;
		case 2:
		case 5:
			// was the gallery item's content image loaded? (if image is NULL, we were unable to retrieve the content image)
			if (item.bitmap != null) {
				if (useLayerDrawables) {
					// The layered drawable is built only once per position. Later calls reuse the
					// cached one even if the ads or threshold state has changed since.
					if (layers[position] == null) {
						// create layer drawable and save a reference
						drawables[0] = BitmapUtil.bitmapToDrawable(res, item.bitmap);
						// if beyond threshold, fade the actual image
						if (!wikiApplication.shouldShowAds() && position >= wikiApplication.upgradeThreshold) {
							// Dims the image to alpha 75 out of 255, which is about 29%, so the
							// lock overlay stands out.
							drawables[0].setAlpha(75);
						}
						layers[position] = new LayerDrawable(drawables);
					}
				} else {
					view.setImageBitmap(item.bitmap);
				}
			} else {
				// no bitmap: show the placeholder image
				if (useLayerDrawables) {
					drawables[0] = res.getDrawable(R.drawable.image_unavailable);
				} else {
					view.setImageResource(R.drawable.image_unavailable);
				}
				Log.e("fanapp", "GalleryAdapter.getView(): image.mThumbBitmap was null!");
			}
			break;
		case 3:
			// the full image failed: show the loading image and request the thumbnail instead
			Log.w("fanapp", "GalleryAdapter.getView(): full image failed, trying thumb. " + position);
			if (useLayerDrawables) {
				drawables[0] = res.getDrawable(R.drawable.image_loading);
			} else {
				view.setImageResource(R.drawable.image_loading);
			}
			item.loadState = 4;
			// The thumbnail address is taken from item.thumbUrl. It gets a 30000 ms timeout, while
			// the first request has 5000 ms.
			HttpRequestThread.fetch(this, activity, item.thumbUrl, "", false, true, 30000, position);
			break;
		case 6:
			// the thumbnail failed as well: show the failed image
			if (useLayerDrawables) {
				drawables[0] = res.getDrawable(R.drawable.image_failed);
			} else {
				view.setImageResource(R.drawable.image_failed);
			}
			break;
		default:
			// request in progress: set gallery item's default "loading" image
			if (useLayerDrawables) {
				drawables[0] = res.getDrawable(R.drawable.image_loading);
			} else {
				view.setImageResource(R.drawable.image_loading);
			}
			break;
		}
		
		// if version>3, draw layers
		if (useLayerDrawables) {
			// if beyond threshold, show the upgrade-image always
			if (!wikiApplication.shouldShowAds() && position >= wikiApplication.upgradeThreshold) {
				view.setScaleType(ImageView.ScaleType.FIT_XY);
			}
			// set the imageview's drawable to the layered drawable
			view.setImageDrawable((layers[position] != null) ? layers[position] : new LayerDrawable(drawables));
		}
		
		return view;
	}
	

	/**
	 * Items are added only when the collection is empty, yet the layer cache is always rebuilt.
	 * All three vectors must be at least as long as titles. A null titles throws when the
	 * cache is sized. Each item gets its title, its thumbnail url (subtitle) and its image url.
	 */
	public final void setItems(Vector<String> titles, Vector<String> thumbUrls, Vector<String> imageUrls) {
		// only fill the item collection while it is still empty
		if (items.size() == 0 && titles != null) {
			int nCount = titles.size();
			for (int nLn = 0; nLn < nCount; nLn++) {
				items.add(new ResultItem(this, titles.get(nLn), thumbUrls.get(nLn), imageUrls.get(nLn)));
			}
		}
		layers = new LayerDrawable[titles.size()];
		// ask the gallery view for a UI redraw
		notifyDataSetChanged();
	}

	@Override
	public final void onProgress(HttpRequestThread req, int streamOffset) {
	}

	@Override
	public final void onRequestDone(HttpRequestThread req) {
		// get wiki image search activity
		Activity activity = activityRef.get();
		if (activity == null) return;
		
		int index = (int) req.getRequestId();
		// Guards against a callback that arrives for a position the items collection no longer
		// holds.
		if (index >= items.size()) {
			Log.e("fanapp", "GalleryAdapter.onHTTPRequestDone() index out of range - " + index + ". ignoring image data");
			return;
		}
		ResultItem item = items.get(index);
		int errorId = req.getStatus();
		byte[] imageData = req.getResponseBytes();

		// A missing result stream counts as failure status 2, whatever status the request reports.
		switch (req.getResultStream() == null ? 2 : errorId) {
		case 1:
		case 2:
		case 3: // failure. mark the request as failed.
			if (item != null && item.thumbnail == null) {
				// A failure while the thumbnail is pending (4) is final (6). Otherwise the item
				// moves to 3, and the next getView tries the thumbnail.
				item.loadState = (item.loadState == 4) ? 6 : 3;
				// redraw so the next getView asks for the thumbnail or shows the failed image
				notifyDataSetChanged();
			}
			break;

		case 4: // success
			int bytesRead = req.getContentLength();
			if (item == null) {
				Log.e("fanapp", "onHTTPRequestDone() for image " + index + " was null!");
				return;
			}
			if (item.thumbnail != null) {
				Log.w("fanapp", "onHTTPRequestDone() for image " + index + ": mBitmap was not null! Ignoring data.");
				break;
			}
			// generate the bitmap object from the data.
			try {
				// decode the image, then scale it to the thumbnail width
				item.thumbnail = BitmapFactory.decodeByteArray(imageData, 0, bytesRead, wikiApplication.bitmapOptions);
				// Keeps the aspect ratio at thumbWidth. For example, a 600x400 image becomes
				// 120x80. A width of 0 throws and is caught below.
				int height = (item.thumbnail.getHeight() * thumbWidth) / item.thumbnail.getWidth();
				item.bitmap = Bitmap.createScaledBitmap(item.thumbnail, thumbWidth, height, true);
			} catch (Throwable e) {
				// the state moves on once, below
				item.thumbnail = null;
				Log.e("fanapp", "Image " + index + " threw " + e);
			}
			if (item.thumbnail != null) {
				item.loadState = (item.loadState == 4) ? 5 : 2;
				notifyDataSetChanged();
			} else {
				// the image could not be decoded
				item.loadState = (item.loadState == 4) ? 6 : 3;
				// redraw so the next getView asks for the thumbnail or shows the failed image
				notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		// the chosen image shows its picture, or the failed picture once both requests failed
		((wiki_GoogleImages) activity).refreshImages();
	}

	@Override
	public final void setStatusText(String status) { 
		
	}
}
