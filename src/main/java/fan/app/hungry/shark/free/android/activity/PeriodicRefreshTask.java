/*
 * Refreshes a tweets list about once a second. It reposts itself on the owner's handler as long as
 * the tweets activity is alive, not destroyed and has an adapter.
 */
package fan.app.hungry.shark.free.android.activity;

import android.widget.Toast;

import fan.app.hungry.shark.free.android.wikiApplication;

import java.lang.ref.WeakReference;

final class PeriodicRefreshTask implements Runnable
{
	/**
	 * Held weakly so the pending task does not keep a closed activity alive; when it is cleared,
	 * rescheduling stops.
	 */
	WeakReference<wiki_TwitterTweets> tweetsRef;
	final wiki_TwitterTweets owner;
	
	public PeriodicRefreshTask(wiki_TwitterTweets owner, wiki_TwitterTweets tweets) {
		this.owner = owner;
		this.tweetsRef = new WeakReference<wiki_TwitterTweets>(tweets);
	}
	
	@Override
	public final void run() {
		wiki_TwitterTweets tweets = tweetsRef.get();
		if (tweets != null && !tweets.destroyed && tweets.adapter != null)
		{
			owner.elapsedSeconds++;
			
			// Debug enabled? Then show a toast
    		if (wikiApplication.refreshDebugToasts)
    			Toast.makeText(tweets, "EverySecondTask fired: " + System.currentTimeMillis() / 1000, Toast.LENGTH_SHORT).show();
    		
			final boolean altEven = (System.currentTimeMillis() % 3) == 0;		
			// Notifies when isScrolling is false. When isScrolling is true, it notifies only if
			// the clock modulo 3 is 0, about one tick in three.
			if (!tweets.adapter.isScrolling || !altEven ? !tweets.adapter.isScrolling : true)
    		{
    			if (tweets.hasWindowFocus())
    				tweets.adapter.notifyDataSetChanged();
    		}

			// Removing first ensures only one copy of this task stays queued.
			owner.handler.removeCallbacks(this);
			owner.handler.postDelayed(this, 1000);
		}
	}
}
