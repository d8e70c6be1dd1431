package fan.app.hungry.shark.free.android.billing;

import android.content.Context;

import com.android.vending.billing.MarketBillingService;

/**
 * Sends requests to the market's billing service in marketService. The answers reach the
 * observer registered with BillingState.
 */
public final class BillingService {
    static MarketBillingService marketService;

    public BillingService(Context context) {
        if (marketService == null) {
            marketService = new MarketBillingService();
        }
    }

    public final boolean checkBillingSupported() {
        return new CheckBillingSupportedRequest(this).run();
    }

    public final boolean restoreTransactions() {
        return new RestoreTransactionsRequest(this).run();
    }
}
