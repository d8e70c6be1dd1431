/*
 * Mutable record of one purchase's state, order and product ids, payload, time and signature.
 */
package fan.app.hungry.shark.free.android.billing;

public final class PurchaseInfo {
    public PurchaseState purchaseState;
    public String orderId;
    public String productId;
    public String developerPayload;
    public long purchaseTime;
    public String signature;

    /**
     * Stores each argument as given, with no checks, so null strings and any time value are
     * accepted.
     */
    public PurchaseInfo(PurchaseState purchaseState, String orderId, String productId, String developerPayload, long purchaseTime, String signature) {
        this.purchaseState = purchaseState;
        this.orderId = orderId;
        this.productId = productId;
        this.developerPayload = developerPayload;
        this.purchaseTime = purchaseTime;
        this.signature = signature;
    }
}
