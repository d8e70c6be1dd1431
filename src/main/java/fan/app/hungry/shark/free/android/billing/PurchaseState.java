package fan.app.hungry.shark.free.android.billing;

/**
 * Declaration order matters because fromOrdinal maps 0, 1 and 2 onto these constants.
 */
public enum PurchaseState {
    PURCHASED,
    CANCELED,
    REFUNDED;

    /** Ordinals outside the known range are treated as canceled. */
    public static PurchaseState fromOrdinal(int n) {
        PurchaseState[] values = values();
        if (n < 0 || n >= values.length) {
            return CANCELED;
        }
        return values[n];
    }
}
