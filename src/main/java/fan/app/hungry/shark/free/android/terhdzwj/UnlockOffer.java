package fan.app.hungry.shark.free.android.terhdzwj;

import android.content.Context;

import fan.app.hungry.shark.free.android.R;

/**
 * The offer the unlock dialog makes: offerId names the screen that opened it, and offerName is
 * the number of free items, past which the rows are locked.
 */
public final class UnlockOffer {
	public final String offerId;
	public final int offerName;

	public UnlockOffer(String offerId, int offerName) {
		this.offerId = offerId;
		this.offerName = offerName;
	}

	public final String getMessage(Context context) {
		return context.getString(R.string.upgrade_message).replace("XX", Integer.toString(offerName));
	}
}
