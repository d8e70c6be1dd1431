/*
 * Relays market answers to a single static observer. register replaces any earlier one, and
 * registering null stops delivery. Every method is synchronized on the class, so a relay sees
 * either the old observer or the new one, never a half-set field. The observer then queues the
 * call on its handler.
 */
package fan.app.hungry.shark.free.android.billing;

/**
 * Hands the market's answers to the registered observer. With no observer the answers are
 * dropped.
 */
public final class BillingState {
    private static BillingObserver observer;

    public static synchronized void register(BillingObserver billingObserver) {
        observer = billingObserver;
    }

    public static synchronized void setSupported(boolean supported) {
        if (observer != null) {
            observer.postBillingSupported(supported);
        }
    }

    public static synchronized void purchaseStateChanged(PurchaseState purchaseState) {
        if (observer != null) {
            observer.postPurchaseStateChange(purchaseState);
        }
    }

    public static synchronized void restoreTransactionsResponse(BillingResponseCode responseCode) {
        if (observer != null) {
            observer.postRestoreTransactionsResponse(responseCode);
        }
    }
}
