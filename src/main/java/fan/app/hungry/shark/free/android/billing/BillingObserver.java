/*
 * Turns billing answers into callbacks on one thread. BillingState calls a post method, which
 * queues a Runnable on the handler given at construction. The Runnable then calls the matching
 * abstract method when that handler's looper runs it. Subclasses implement the callbacks, which
 * run later on the handler's thread and not inside the post call.
 */
package fan.app.hungry.shark.free.android.billing;

import android.app.Activity;
import android.os.Handler;

/**
 * Receives the market's answers. BillingState posts each answer to the handler, so the
 * callbacks run on the handler's thread.
 */
public abstract class BillingObserver {
    private final Handler handler;

    public BillingObserver(Activity activity, Handler handler) {
        this.handler = handler;
    }

    public abstract void onBillingSupported(boolean supported);

    public abstract void onPurchaseStateChange(PurchaseState purchaseState);

    public abstract void onRequestPurchaseResponse(BillingResponseCode responseCode);

    public abstract void onRestoreTransactionsResponse2(BillingResponseCode responseCode);

    final void postBillingSupported(final boolean supported) {
        handler.post(new Runnable() {
            public void run() {
                onBillingSupported(supported);
            }
        });
    }

    final void postPurchaseStateChange(final PurchaseState purchaseState) {
        handler.post(new Runnable() {
            public void run() {
                onPurchaseStateChange(purchaseState);
            }
        });
    }

    /**
     * Delivers to onRestoreTransactionsResponse2. Each post queues its own Runnable, so the
     * subclass gets answers in the order they were posted.
     */
    final void postRestoreTransactionsResponse(final BillingResponseCode responseCode) {
        handler.post(new Runnable() {
            public void run() {
                onRestoreTransactionsResponse2(responseCode);
            }
        });
    }
}
