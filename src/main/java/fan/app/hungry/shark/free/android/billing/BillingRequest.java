package fan.app.hungry.shark.free.android.billing;

import android.os.Bundle;
import android.os.RemoteException;
import android.util.Log;

/**
 * One request to the market's billing service. run() executes it; a failed call is logged and
 * run() returns false.
 */
abstract class BillingRequest {

    BillingRequest(BillingService service, int startId) {
    }

    protected Bundle makeRequestBundle(String method) {
        Bundle bundle = new Bundle();
        bundle.putString("BILLING_REQUEST", method);
        return bundle;
    }

    protected abstract long execute() throws RemoteException;

    public final boolean run() {
        if (BillingService.marketService == null) {
            return false;
        }
        try {
            execute();
            return true;
        } catch (RemoteException e) {
            Log.w("wiki_Billing", "billing request failed: " + e);
            return false;
        }
    }
}
