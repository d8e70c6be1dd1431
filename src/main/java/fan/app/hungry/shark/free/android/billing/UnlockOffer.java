package fan.app.hungry.shark.free.android.billing;

import android.content.Context;

import fan.app.hungry.shark.free.android.R;

/**
 * The offer the unlock dialog makes: screenName names the screen that opened it, and
 * freeItemCount is the number of free items, past which the rows are locked.
 */
public final class UnlockOffer {
	public final String screenName;
	public final int freeItemCount;

	public UnlockOffer(String screenName, int freeItemCount) {
		this.screenName = screenName;
		this.freeItemCount = freeItemCount;
	}

	public final String getMessage(Context context) {
		return context.getString(R.string.upgrade_message).replace("XX", Integer.toString(freeItemCount));
	}
}
