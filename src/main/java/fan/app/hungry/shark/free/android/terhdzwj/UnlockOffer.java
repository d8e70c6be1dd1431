package fan.app.hungry.shark.free.android.terhdzwj;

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

	public final String getMessage() {
		return "The free version shows the first " + offerName + " items. Upgrade to unlock all of them.";
	}
}
