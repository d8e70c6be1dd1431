package fan.app.hungry.shark.free.android.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * One request to the market's billing service. run() executes it and keeps the request id it
 * returns; a failed call is logged and run() returns false.
 */
abstract class BillingRequest {
    final BillingService service;
    final int startId;
    long requestId;

    BillingRequest(BillingService service, int startId) {
        this.service = service;
        this.startId = startId;
    }

    protected Bundle makeRequestBundle(String method) {
        Bundle bundle = new Bundle();
        bundle.putString("BILLING_REQUEST", method);
        bundle.putInt("API_VERSION", 1);
        bundle.putString("PACKAGE_NAME", service.context.getPackageName());
        return bundle;
    }

    protected abstract long execute() throws RemoteException;

    public final boolean run() {
        if (BillingService.marketService == null) {
            return false;
        }
        try {
            requestId = execute();
            return true;
        } catch (RemoteException e) {
            Log.w("wiki_Billing", "billing request failed: " + e);
            return false;
        }
    }
}
