package fan.app.hungry.shark.free.android.billing;

/**
 * The market's response codes, in the order of their numbers: RESULT_OK is 0.
 */
public enum BillingResponseCode {
    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_SERVICE_UNAVAILABLE,
    RESULT_BILLING_UNAVAILABLE,
    RESULT_ITEM_UNAVAILABLE,
    RESULT_DEVELOPER_ERROR,
    RESULT_ERROR;

    /** Numbers outside the known range are treated as RESULT_ERROR. */
    public static BillingResponseCode fromOrdinal(int n) {
        BillingResponseCode[] values = values();
        if (n < 0 || n >= values.length) {
            return RESULT_ERROR;
        }
        return values[n];
    }
}
