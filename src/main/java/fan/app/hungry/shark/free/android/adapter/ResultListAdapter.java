/*
 * Feeds a ListActivity's list from a Vector of strings. Each string gets an inflated row with a
 * text view and a button, and the button's clicks go to the activity when the activity implements
 * View.OnClickListener. The activity is held only through a WeakReference, so the adapter does not
 * keep it alive. release drops that reference and the inflater, and attach must supply an activity
 * again before rows are inflated. As a scroll listener it sets isScrolling, and when scrolling
 * stops it records the first visible position and its pixel offset in public fields.
 */
package fan.app.hungry.shark.free.android.adapter;

import android.app.ListActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.TextView;

import fan.app.hungry.shark.free.android.R;
import fan.app.hungry.shark.free.android.util.DateUtil;
import fan.app.hungry.shark.free.android.wikiApplication;

import java.lang.ref.WeakReference;
import java.util.Vector;

public final class ResultListAdapter extends BaseAdapter implements AbsListView.OnScrollListener {
    /**
     * Every row reports type 0, which matches the single view type declared by getViewTypeCount.
     */
    private static int viewType = 0;
    private WeakReference<ListActivity> activityRef;
    public int firstVisible;
    private LayoutInflater inflater;
    public boolean isScrolling;
    /**
     * Every accessor treats a null list as empty.
     */
    public Vector<String> items;
    public boolean reloadPending;
    public int scrollOffset;
    
    public ResultListAdapter(ListActivity activity) {
        this.items = new Vector<String>();
        this.reloadPending = false;
        this.isScrolling = false;
        this.activityRef = new WeakReference<ListActivity>(activity);
        this.inflater = LayoutInflater.from(activity);
    }
    
    @Override
    public final int getCount() {
        if (this.items == null) {
            return 0;
        }
        return items.size();
    }
    
    @Override
    public final Object getItem(int position) {
        if (this.items == null || position >= items.size()) {
            return null;
        }
        return items.get(position);
    }

    @Override
    public final long getItemId(int position) {
        if (this.items == null || position >= items.size()) {
            // A row missing from the list gets the fixed id -98; a present row takes
            // DateUtil.toLong of its text.
            return -98L;
        }
        return DateUtil.toLong(items.get(position));
    }
    
    @Override
    public final int getItemViewType(int position) {
        return viewType;
    }
    
    @Override
    public final View getView(int position, View view, ViewGroup root) {
        if (this.items != null) {
            Object tag;
            if (view == null) {
                tag = null;
            } else {
                tag = view.getTag();
            }
            ButtonRowHolder holder;
            String item;
            // The holder is reused only when the tag's class is exactly ButtonRowHolder. For any
            // other recycled view, or none, a fresh row is inflated, so a view from another layout
            // is never filled in place.
            if (tag != null && tag.getClass() == ButtonRowHolder.class) {
                holder = (ButtonRowHolder)view.getTag();
            } else {
                // The row is inflated without a parent because the ListView attaches the returned
                // view itself.
                view = this.inflater.inflate(R.layout.result_list_item, null);
                holder = new ButtonRowHolder();
                holder.title = (TextView)view.findViewById(R.id.result_text);
                holder.actionButton = (Button)view.findViewById(R.id.result_button);
                view.setTag(holder);
            }
            // When position is past the end, the row is returned as it came, with no text updated.
            if (this.items.size() > position) {
                item = this.items.get(position);
                holder.title.setText(item);
                holder.title.setTag(item);
                // On SDK version 3 or lower the button is removed from the row and the title is
                // made neither clickable nor focusable. A removed button has no parent afterwards,
                // so a recycled row skips the removal on later passes.
                if (wikiApplication.sdkVersion <= 3) {
                    ViewGroup parent = (ViewGroup)holder.actionButton.getParent();
                    if (parent != null) {
                        parent.removeView(holder.actionButton);
                    }
                    holder.title.setClickable(false);
                    holder.title.setFocusable(false);
                } else {
                    // The button's tag holds the row's string so the shared click listener can
                    // tell which row was pressed.
                    holder.actionButton.setTag(item);
                    // The reference is null after release, and the weak reference may already be
                    // cleared; in either case no listener is set.
                    ListActivity activity = this.activityRef == null ? null : this.activityRef.get();
                    if (activity instanceof View.OnClickListener) {
                        holder.actionButton.setOnClickListener((View.OnClickListener) activity);
                    }
                }
            }
        }
        return view;
    }

    @Override
    public final int getViewTypeCount() {
        return 1;
    }

    @Override
    public final void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {}

    @Override
    public final void onScrollStateChanged(AbsListView view, int scrollState) {
        // Touch scrolling and flinging both count as scrolling. Only the idle state clears the
        // flag and saves the position.
        switch(scrollState) {
        case SCROLL_STATE_IDLE:
            this.isScrolling = false;
            this.saveScrollPosition();
            break;
        case SCROLL_STATE_TOUCH_SCROLL:
            this.isScrolling = true;
            break;
        case SCROLL_STATE_FLING:
            this.isScrolling = true;
        }

    }

    public final void saveScrollPosition() {
        if (this.activityRef != null) {
            ListActivity activity = this.activityRef.get();
            if (activity != null) {
                // Example: if row 12 is the first visible row and its top edge sits 30 pixels
                // above the list, firstVisible becomes 12 and scrollOffset becomes -30. With no
                // child views the offset is 0.
                this.firstVisible = activity.getListView().getFirstVisiblePosition();
                View firstChild = activity.getListView().getChildAt(0);
                this.scrollOffset = firstChild == null?0:firstChild.getTop();
            }
        }

    }

    /**
     * After this call, getView needs attach before it can inflate a new row.
     */
    public final void release() {
        this.activityRef = null;
        this.inflater = null;
    }

    /**
     * Rebinds to a new activity and builds an inflater from it, restoring what release cleared.
     */
    public final void attach(ListActivity activity) {
        this.activityRef = new WeakReference<ListActivity>(activity);
        this.inflater = LayoutInflater.from(activity);
    }
}
