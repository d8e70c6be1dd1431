package fan.app.hungry.shark.free.android.billing;

import android.content.DialogInterface;

import fan.app.hungry.shark.free.android.terhdzwj.UnlockOffer;
import fan.app.hungry.shark.free.android.wikiApplication;

/**
 * Negative-button handler for an unlock offer dialog. It logs the decline with the offer's id and
 * name, then cancels the dialog.
 */
final class UnlockOfferDismissListener implements DialogInterface.OnClickListener {
    final BillingManager billingManager;
    private final UnlockOffer offer;

    UnlockOfferDismissListener(BillingManager billingManager, UnlockOffer offer) {
        this.billingManager = billingManager;
        this.offer = offer;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        wikiApplication.analyticsTracker.trackEvent("App", "Unlocking Offer Dialog No", this.offer.offerId, this.offer.offerName);
        dialog.cancel();
    }
}
