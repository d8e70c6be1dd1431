package fan.app.hungry.shark.free.android.activity;

import android.widget.Toast;

import fan.app.hungry.shark.free.android.model.ScoredItem;
import fan.app.hungry.shark.free.android.wikiApplication;

import java.lang.ref.WeakReference;

//Periodic task that updates the LiveFeed list and reschedules itself every 500 ms
final class LiveFeedTask implements Runnable {
	/**
	 * The feed is held weakly so a pending post never keeps a finished activity alive; run() stops
	 * rescheduling once it has been collected.
	 */
	WeakReference<wiki_LiveFeed> feedRef;
	/**
	 * Strong reference used only for the run counter and the handler, which keep working after the
	 * weak one clears.
	 */
	final wiki_LiveFeed feed;
	
	public LiveFeedTask(wiki_LiveFeed feed, wiki_LiveFeed rawFeed) {
		this.feed = feed;
		this.feedRef = new WeakReference<wiki_LiveFeed>(rawFeed);
	}

	@Override
	public final void run() {
		wiki_LiveFeed feed = feedRef.get();
		// Returning here also skips the repost at the end, so the loop ends for good once the
		// activity is gone, finished or has no adapter.
		if (feed == null || feed.destroyed || feed.adapter == null) {
			return;
		}
		
		//Count runs, so that some work is done only on every third run
		this.feed.retryCount++;
		
		if (wikiApplication.refreshDebugToasts) {
			Toast.makeText(feed, "EverySecondTask fired: " + System.currentTimeMillis()/1000, Toast.LENGTH_SHORT).show();
		}
		
		//If the first item is in view, move one pending item into the list
		boolean skipRefresh = false;
		
		// Items are moved only while the list is scrolled to the top, so rows never shift under a
		// user reading further down.
		if (feed.adapter.pendingItems != null && feed.adapter.pendingItems.size() > 0 && feed.listView.getFirstVisiblePosition() == 0) {
			// With 500 ms between runs and a move only on every third run, at most one item
			// arrives about every 1.5 seconds.
			if (feed.hasWindowFocus() && this.feed.retryCount % 3 == 0) {
				//Take out the last pending item
				ScoredItem item = feed.adapter.pendingItems.lastElement();
				feed.adapter.pendingItems.remove(item);
			
				//Add it to the list
				feed.adapter.items.add(0, item);
				feed.updateHeader();
			
				//On API level 8 and up, scroll so the new item comes into view
				if (wikiApplication.sdkVersion >= 8) {
					// Jumping to row 1 first and then smooth scrolling to 0 makes the new top row
					// slide into view rather than appear suddenly.
					feed.listView.setSelection(1);
					feed.listView.smoothScrollToPosition(0);
				}
			
				// The list was already refreshed through updateHeader, so the notify below is
				// skipped for this run.
				skipRefresh = true;
			}
		}
		
		// This is 1 on about one run in three, going by the clock's millisecond value rather than
		// by the run counter.
		int count = (System.currentTimeMillis() % 3 == 0) ? 1 : 0;
		
		//While updates are frozen, refresh only when count is set
		boolean cond = feed.adapter.isScrolling;
		if (!cond || count != 0) {
			if (feed.hasWindowFocus() && !skipRefresh) {
				feed.adapter.notifyDataSetChanged();
			}
		}
		
		//Schedule the next run
		this.feed.handler.removeCallbacks(this);
		this.feed.handler.postDelayed(this, 500L);
	}
}
