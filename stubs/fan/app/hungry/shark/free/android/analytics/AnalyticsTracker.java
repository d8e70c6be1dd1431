package fan.app.hungry.shark.free.android.analytics;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for the outside analytics tracker: a plain replacement so the app's code runs.
 * It keeps the events and page views it is given and hands them to the log on dispatch.
 */
public class AnalyticsTracker {
	public final List<String> events = new ArrayList<String>();
	public final List<String> pageViews = new ArrayList<String>();
	public final List<String> dispatched = new ArrayList<String>();

	public synchronized void trackEvent(String category, String action, String label, int value) {
		events.add(category + "|" + action + "|" + label + "|" + value);
	}

	public synchronized void trackPageView(String page) {
		pageViews.add(page);
	}

	public synchronized void dispatch() {
		for (String e : events) {
			Log.i("Analytics", "event " + e);
			dispatched.add(e);
		}
		for (String p : pageViews) {
			Log.i("Analytics", "page " + p);
			dispatched.add(p);
		}
		events.clear();
		pageViews.clear();
	}
}
