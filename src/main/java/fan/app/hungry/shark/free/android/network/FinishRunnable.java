package fan.app.hungry.shark.free.android.network;

import fan.app.hungry.shark.free.android.wikiApplication;

import fan.app.hungry.shark.free.android.R;

/**
 * Posted to finish a request; it acts only while hrt.status is 0.
 */
final class FinishRunnable implements Runnable {
	final HttpRequestThread hrt;

	FinishRunnable(HttpRequestThread hrt) {
		this.hrt = hrt;
	}

	@Override
	public final void run() {
		if (hrt.status == 0) {
			// The flag is set before notifyDone so later code sees it pending.
			wikiApplication.wapFailed = true;	
			HttpRequestThread.markTimedOut(hrt);
			HttpRequestThread.postText(hrt, wikiApplication.appContext.getString(R.string.loadingMessage));
			hrt.notifyDone();
		}
	}
}
