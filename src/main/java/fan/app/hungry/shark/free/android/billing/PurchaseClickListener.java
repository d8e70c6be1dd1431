/*
 * Dialog listener that starts a direct-bill HTTP request for the activity and records it as the
 * billing manager's pending request.
 */
package fan.app.hungry.shark.free.android.billing;

import android.app.Activity;
import android.content.DialogInterface;

import fan.app.hungry.shark.free.android.network.HttpRequestThread;
import fan.app.hungry.shark.free.android.wikiApplication;

final class PurchaseClickListener implements DialogInterface.OnClickListener {
    final BillingManager billingManager;
    private final Activity activity;

    PurchaseClickListener(BillingManager billingManager, Activity activity) {
        this.billingManager = billingManager;
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        // The query combines TYPE_RESTORE with wikiApplication.maxLevel as the price, and each
        // click replaces any earlier pendingRequest.
        billingManager.pendingRequest = HttpRequestThread.fetch(billingManager, this.activity, wikiApplication.baseUrlWithQuery, "Command=ATTDirectBill&a=" + BillingManager.TYPE_RESTORE + "&buyType=MRC&price=" + wikiApplication.maxLevel, true, false, 45000, 1L);
    }
}
