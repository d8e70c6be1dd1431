/*
 * Asks the market service whether billing is supported and stores the yes or no answer in
 * BillingState.
 */
package fan.app.hungry.shark.free.android.billing;

import android.os.Bundle;
import android.os.RemoteException;

final class CheckBillingSupportedRequest extends BillingRequest {
    final BillingService billingService;

    public CheckBillingSupportedRequest(BillingService billingService) {
        super(billingService, -1);
        this.billingService = billingService;
    }

    @Override
    protected final long execute() throws RemoteException {
        Bundle bundle = makeRequestBundle("CHECK_BILLING_SUPPORTED");
        // Billing counts as supported only when the integer RESPONSE_CODE equals RESULT_OK's
        // ordinal, so the enum's declaration order must match the service's codes.
        BillingState.setSupported(BillingService.marketService.sendBillingRequest(bundle).getInt("RESPONSE_CODE")
                == BillingResponseCode.RESULT_OK.ordinal());
        // Returns the shared RequestIds value instead of an id taken from the response bundle.
        return RequestIds.lastRequestId;
    }
}
