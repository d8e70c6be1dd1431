/*
 * Sends one RESTORE_TRANSACTIONS request and relays the reply. A PURCHASE_STATE entry, when
 * present, is posted before the restore's response code, so the observer gets them in that order.
 */
package fan.app.hungry.shark.free.android.billing;

import android.os.Bundle;
import android.os.RemoteException;

final class RestoreTransactionsRequest extends BillingRequest {

    public RestoreTransactionsRequest(BillingService billingService) {
        super(billingService, -1);
    }

    @Override
    protected final long execute() throws RemoteException {
        Bundle response = BillingService.marketService.sendBillingRequest(makeRequestBundle("RESTORE_TRANSACTIONS"));
        // The market reports each purchase it holds as a purchase state, then the restore's
        // own response code.
        if (response.containsKey("PURCHASE_STATE")) {
            BillingState.purchaseStateChanged(PurchaseState.fromOrdinal(response.getInt("PURCHASE_STATE")));
        }
        // Bundle.getInt gives 0 when RESPONSE_CODE is absent, and fromOrdinal maps 0 to RESULT_OK.
        BillingState.restoreTransactionsResponse(BillingResponseCode.fromOrdinal(response.getInt("RESPONSE_CODE")));
        return response.getLong("REQUEST_ID", RequestIds.lastRequestId);
    }
}
