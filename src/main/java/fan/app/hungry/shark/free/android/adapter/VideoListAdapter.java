/*
 * Binds a vector of item records to list rows, building each row from a cached holder of child
 * views and filling in title, channel, duration, views, score and date. Thumbnails load lazily:
 * getView asks HttpRequestThread for an image while a row shows the loading icon, and
 * onRequestDone later matches the response to an item by request id, decodes it or marks it
 * failed, then refreshes the list. Scroll state from onScrollStateChanged holds back most fetches
 * during scrolling, and coming to rest clears failed flags on visible rows so they are requested
 * again. The activity is held weakly and can be swapped with detach and attach.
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

import fan.app.hungry.shark.free.android.wikiApplication;
import fan.app.hungry.shark.free.android.locale.LocaleInfo;
import fan.app.hungry.shark.free.android.model.ItemDetails;
import fan.app.hungry.shark.free.android.network.HttpRequestThread;
import fan.app.hungry.shark.free.android.network.ProgressCallback;
import fan.app.hungry.shark.free.android.util.BitmapUtil;
import fan.app.hungry.shark.free.android.util.DateUtil;

import fan.app.hungry.shark.free.android.R;

import java.lang.ref.WeakReference;
import java.util.Iterator;
import java.util.Vector;

public final class VideoListAdapter extends BaseAdapter implements AbsListView.OnScrollListener, ProgressCallback {
  /**
   * Held weakly; getView and saveScrollPosition return early when it is null or its activity has
   * been cleared.
   */
  private WeakReference<ListActivity> activityRef;
  private LayoutInflater inflater;
  /**
   * Read by index in getView, getItem and getItemId; onRequestDone scans it and uses the first
   * item whose itemId equals the finished request's id.
   */
  public Vector<ItemDetails> items = new Vector<ItemDetails>();
  public boolean loading = false;
  public long lastUpdateTime;
  public long lastRequestId;
  /**
   * True while the user drags or flings; getView then mostly holds back thumbnail requests.
   */
  private boolean scrolling = false;
  // scroll position saved when the list comes to rest
  public int firstVisiblePosition;
  /**
   * Pixel top of the first visible child, or 0 when the list has no child; with
   * firstVisiblePosition it lets the list return to the same spot.
   */
  public int firstVisibleOffset;
  private static int OTHER_VIEW_TYPE = 1;
  private static int ITEM_VIEW_TYPE = 0;

  public VideoListAdapter(final ListActivity activity) {
    this.activityRef = new WeakReference<ListActivity>(activity);
    this.inflater = LayoutInflater.from(activity);
  }

  @Override
  public final void setStatusText(final String text) {}

  @Override
  public final int getCount() {
    return this.items == null ? 0 : this.items.size();
  }

  @Override
  public final Object getItem(final int index) {
    return (this.items == null || index >= this.items.size()) ? null : this.items.get(index);
  }

  @Override
  public final long getItemId(final int index) {
    // -98 is returned only when items is null.
    return this.items == null ? -98 : this.items.get(index).itemId;
  }

  @Override
  public final int getItemViewType(final int position) {
    // Every row uses the single video_list_item layout, matching the one type reported by
    // getViewTypeCount.
    return ITEM_VIEW_TYPE;
  }

  @Override
  public final View getView(final int position, View convertView, final ViewGroup parent) {

    // Without items or an activity the recycled view is handed back unbound, and it may be null.
    if (this.items == null || activityRef == null) {
      return convertView;
    }

    final ListActivity activity = activityRef.get();
    if (activity == null) {
      return convertView;
    }

    System.currentTimeMillis();

    ViewHolder viewHolder;
    {
      Object taggy = null;
      if (convertView != null) {
        taggy = convertView.getTag();
      }
      // A recycled view is reused only if its tag is a ViewHolder; a null view or any other tag
      // inflates a new row and caches its children so later binds skip findViewById.
      if (taggy == null || taggy.getClass() != ViewHolder.class) {
        convertView = this.inflater.inflate(R.layout.video_list_item, null);
        viewHolder = new ViewHolder();
        viewHolder.thumbnailView = (ImageView) convertView.findViewById(R.id.thumbnail);
        viewHolder.actionButton = (Button) convertView.findViewById(R.id.actionButton);
        viewHolder.rowContainer = (LinearLayout) convertView.findViewById(R.id.contentLayout);
        viewHolder.titleView = (TextView) convertView.findViewById(R.id.title);
        viewHolder.channelView = (TextView) convertView.findViewById(R.id.channel);
        viewHolder.durationView = (TextView) convertView.findViewById(R.id.duration);
        viewHolder.subtitleView = (TextView) convertView.findViewById(R.id.subtitle);
        viewHolder.viewCountView = (TextView) convertView.findViewById(R.id.viewCount);
        viewHolder.dateView = (TextView) convertView.findViewById(R.id.date);
        convertView.setTag(viewHolder);
      } else {
        viewHolder = (ViewHolder) convertView.getTag();
      }
    }

    if (this.items.size() > position) {
      final ItemDetails activityItem = this.items.get(position);

      // On SDK 3 and below the action button is removed from its parent and the row children are
      // made neither clickable nor focusable.
      if (wikiApplication.sdkVersion <= 3) {
        final ViewGroup parentViewGroup = (ViewGroup) viewHolder.actionButton.getParent();
        if (parentViewGroup != null) {
          parentViewGroup.removeView(viewHolder.actionButton);
        }
        viewHolder.titleView.setClickable(false);
        viewHolder.titleView.setFocusable(false);
        viewHolder.thumbnailView.setClickable(false);
        viewHolder.thumbnailView.setFocusable(false);
        viewHolder.rowContainer.setClickable(false);
        viewHolder.rowContainer.setFocusable(false);
      }
      // Each tappable child carries its row position as a tag, so code reading the tag can map the
      // view back to its item.
      viewHolder.actionButton.setTag(position);
      viewHolder.rowContainer.setTag(position);
      viewHolder.thumbnailView.setTag(position);

      final Resources resources = activity.getResources();
      android.graphics.drawable.Drawable drawables[] = null;
      // From SDK 4 the thumbnail is a LayerDrawable: slot 0 holds the image or a status icon, and
      // a lock icon is added as a second layer for rows at or past upgradeThreshold when
      // shouldShowAds() is false. Below SDK 4 drawables stays null and the image view is set
      // directly.
      if (wikiApplication.sdkVersion >= 4) {
        if (!wikiApplication.shouldShowAds() && position >= wikiApplication.upgradeThreshold) {
          drawables = new Drawable[2];
          drawables[1] = resources.getDrawable(R.drawable.ic_lock);
        } else {
          drawables = new Drawable[1];
        }
      }

      if (activityItem.thumbnail != null) {

        if (wikiApplication.sdkVersion >= 4) {
          drawables[0] = BitmapUtil.bitmapToDrawable(resources, activityItem.thumbnail);
          if (!wikiApplication.shouldShowAds() && position >= wikiApplication.upgradeThreshold) {
            // Locked rows have their thumbnail drawn at alpha 75 out of 255 beneath the lock
            // layer.
            drawables[0].setAlpha(75);
          }
        } else {
          viewHolder.thumbnailView.setImageBitmap(activityItem.thumbnail);
        }

      } else if (activityItem.thumbnailFailed) {

        if (wikiApplication.sdkVersion >= 4) {
          drawables[0] = resources.getDrawable(R.drawable.ic_error);
        } else {
          viewHolder.thumbnailView.setImageResource(R.drawable.ic_error);
        }

      } else if (activityItem.thumbnailUrl.contains("http://")) {

        if (wikiApplication.sdkVersion >= 4) {
          drawables[0] = resources.getDrawable(R.drawable.ic_loading);
        } else {
          viewHolder.thumbnailView.setImageResource(R.drawable.ic_loading);
        }

        boolean enqueueThumb = false;
        // While scrolling, a fetch still goes out whenever the millisecond clock is a multiple of
        // ten at bind time, so some thumbnails load during long scrolls.
        if (System.currentTimeMillis() % 10 == 0) {
          enqueueThumb = true;
        }
        // thumbnailRequested is set before fetching so later binds of the same row start no
        // duplicate request; the item id is passed along so onRequestDone can find the item.
        if ((!scrolling || enqueueThumb) && !wikiApplication.imageDownloadsDisabled && !activityItem.thumbnailRequested) {
          activityItem.thumbnailRequested = true;
          HttpRequestThread.fetch(this, activity, activityItem.thumbnailUrl, "", false, true, 30000, activityItem.itemId);
        }

      } else {

        if (wikiApplication.sdkVersion >= 4) {
          drawables[0] = resources.getDrawable(R.drawable.ic_placeholder);
        } else {
          viewHolder.thumbnailView.setImageResource(R.drawable.ic_placeholder);
        }
      }

      if (wikiApplication.sdkVersion >= 4) {
        // The layer array is built fresh on every bind, so a recycled row never keeps a lock layer
        // from an earlier item.
        final LayerDrawable layerDrawable = new LayerDrawable(drawables);
        viewHolder.thumbnailView.setImageDrawable(layerDrawable);
      }

      viewHolder.titleView.setText(activityItem.description);
      String channel = activityItem.author;
      viewHolder.channelView.setText(channel);

      // Under a minute, the seconds format string is used. Otherwise the value is shown as clock
      // digits: 3725 gives hours 1, minutes 2, seconds 5, shown as "01:02:05", 3600 gives
      // "01:00:00", and 75 gives "01:15".
      if (activityItem.durationSeconds < 60) {
        viewHolder.durationView.setText(activity.getString(R.string.seconds_format).replace("XX", Integer.toString(activityItem.durationSeconds)));
      } else {
        final int duration = activityItem.durationSeconds;

        String durationStr = "";

        int hours = duration / 3600;
        if (hours > 0) {
          durationStr += (hours < 10 ? "0" : "") + hours + ":";
        }
        // Removing the whole hours leaves 0 to 3599 seconds, so minutes stays within 0 to 59.
        int minutes = (duration - hours * 3600) / 60;
        // In this branch duration is at least 60, so either hours or minutes is positive and
        // minutes always print.
        if (hours > 0 || minutes > 0) {
          durationStr += (minutes < 10 ? "0" : "") + minutes + ":";
        }
        int seconds = duration % 60;
        durationStr += (seconds < 10 ? "0" : "") + seconds;

        viewHolder.durationView.setText(durationStr);
      }

      // The XX marker in each format string is replaced by the locale-formatted value.
      viewHolder.subtitleView.setText(activity.getString(R.string.views_format).replace("XX", LocaleInfo.numberFormat.format(activityItem.views)));

      // A score of 0 or less leaves the field blank instead of showing a zero.
      if (activityItem.score > 0) {
        viewHolder.viewCountView.setText(activity.getString(R.string.score_format).replace("XX", LocaleInfo.decimalFormat.format(activityItem.score)));
      } else {
        viewHolder.viewCountView.setText("");
      }

      viewHolder.dateView.setText(activity.getString(R.string.date_format).replace("XX", DateUtil.formatDate(activityItem.publishedTime, "MMMMM d, yyyy")));
    }

    return convertView;
  }

  @Override
  public final int getViewTypeCount() {
    return 1;
  }

  @Override
  public final void onScroll(final AbsListView view, final int firstItem, final int visibleCount, final int totalCount) {
  }

  @Override
  public final void onScrollStateChanged(final AbsListView view, final int scrollState) {

    switch (scrollState) {
    case AbsListView.OnScrollListener.SCROLL_STATE_FLING:
      this.scrolling = true;
      break;
    case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
      this.scrolling = false;

      // Saving first records where the list stopped before the refresh below rebinds its rows.
      saveScrollPosition();

      int firstVisiblePosition = view.getFirstVisiblePosition();
      final int lastVisiblePosition = view.getLastVisiblePosition();

      // Visible rows whose thumbnail failed have both flags cleared, so the rebind from
      // notifyDataSetChanged shows the loading icon and requests the image again.
      for (; firstVisiblePosition <= lastVisiblePosition; firstVisiblePosition++) {

        // Visible positions beyond the end of items are skipped.
        if (firstVisiblePosition < this.items.size()) {

          ItemDetails item = this.items.get(firstVisiblePosition);
          if (item != null && item.thumbnailFailed) {
            item.thumbnailFailed = false;
            item.thumbnailRequested = false;
          }
        }
      }
      this.notifyDataSetChanged();

      break;
    case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
      this.scrolling = true;
      break;
    }

  }

  /**
   * Reads the position and child offset from the current activity's list; does nothing after
   * detach or once the activity is gone.
   */
  public final void saveScrollPosition() {
  if (activityRef != null) {
    final ListActivity activity = activityRef.get();
    if (activity!=null) {
      this.firstVisiblePosition = activity.getListView().getFirstVisiblePosition();
      final View view = activity.getListView().getChildAt(0);
      this.firstVisibleOffset = view == null ? 0 : view.getTop();
    }
  }
  }

  public final void detach() {
    // After detach, getView returns convertView unbound and saveScrollPosition does nothing until
    // attach supplies a new activity.
    this.activityRef = null;
    this.inflater = null;
  }

  public final void attach(final ListActivity activity) {
    this.activityRef = new WeakReference<ListActivity>(activity);
    this.inflater = LayoutInflater.from(activity);
  }

  @Override
  public final void onRequestDone(final HttpRequestThread request) {

    // The request id is the itemId given to fetch in getView; activityItem stays null if no item
    // in the list has that id.
    final long requestedId = request.getRequestId();

    ItemDetails activityItem = null;
    if (this.items != null) {
      for (ItemDetails candidate : this.items) {
        if (candidate.itemId == requestedId) {
          activityItem = candidate;
          break;
        }
      }
    }

    int status = request.getStatus();
    byte[] imageData = request.getResponseBytes();

    // A missing result stream is treated as status 2, one of the failure codes, whatever status
    // was reported.
    if (request.getResultStream() == null) {
      status = 2;
    }

    switch (status) {
    case 1:
    case 2:
    case 3:
      // Failures mark only items without a bitmap, so a thumbnail already shown is kept.
      if (activityItem != null && activityItem.thumbnail == null) {
        activityItem.thumbnailFailed = true;
      }
      break;
    case 4:
      // data received: decode it as the item's thumbnail
      final int byteSize = request.getContentLength();

      if (activityItem != null) {
        if (activityItem.thumbnail != null) {
          Log.e("fanapp", "onHTTPRequestDone() for YouTubeVideo id " + requestedId + ": mGalleryBitmap was not null! Ignoring data.");
          // Returning here skips the final notifyDataSetChanged, since the item is left unchanged.
          return;
        }

        if (imageData == null) {
          activityItem.thumbnail = null;
          activityItem.thumbnailFailed = true;
          Log.w("fanapp", "YouTubeListAdapter.onHTTPRequestDone: Video " + activityItem.description + " of size " + byteSize + " had null imageData.");
          break;
        } else if (byteSize > 80000 || byteSize < 5) {
          activityItem.thumbnail = null;
          activityItem.thumbnailFailed = true;
          Log.w("fanapp", "YouTubeListAdapter.onHTTPRequestDone: Video " + activityItem.description + " of size " + byteSize + " is odd. Ignoring.");
          break;
        }

        try {
          // The content length, not imageData.length, is used as the byte count; any Throwable,
          // including running out of memory, marks the item failed instead of propagating.
          activityItem.thumbnail = BitmapFactory.decodeByteArray(imageData, 0, byteSize, wikiApplication.bitmapOptions);
        } catch (final Throwable e) {
          activityItem.thumbnail = null;
          activityItem.thumbnailFailed = true;
          Log.e("fanapp", "Image " + requestedId + " threw " + e);
        }

        // decodeByteArray returns null for data it cannot decode, so that case is also recorded as
        // a failure.
        if (activityItem.thumbnail == null) {
          activityItem.thumbnailFailed = true;
        }

      } else {
        Log.e("fanapp", "onHTTPRequestDone() for YouTubeVideo id " + requestedId + " was null!");
      }

      break;
    }

    if (this.items != null) {
      // Rebinding the rows swaps the loading icon for the new bitmap or the error icon.
      this.notifyDataSetChanged();
    }
  }

  @Override
  public final void onProgress(final HttpRequestThread req, final int pct) {
  }
}
