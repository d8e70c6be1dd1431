package fan.app.hungry.shark.free.android.billing;

import android.content.DialogInterface;

import fan.app.hungry.shark.free.android.wikiApplication;

/**
 * Negative-button handler for an unlock offer dialog. It logs the decline with the offer's screen
 * and free-item count, then cancels the dialog.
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
        wikiApplication.analyticsTracker.trackEvent("App", "Unlocking Offer Dialog No", this.offer.screenName, this.offer.freeItemCount);
        dialog.cancel();
    }
}
