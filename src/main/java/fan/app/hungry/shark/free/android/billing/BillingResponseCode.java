package fan.app.hungry.shark.free.android.billing;

/**
 * The market's response codes that the app reads: RESULT_OK is 0, RESULT_USER_CANCELED 1.
 */
public enum BillingResponseCode {
    RESULT_OK,
    RESULT_USER_CANCELED,
    RESULT_ERROR;

    /** Any other number (the market's errors, 2 to 6) is treated as RESULT_ERROR. */
    public static BillingResponseCode fromOrdinal(int n) {
        BillingResponseCode[] values = values();
        if (n < 0 || n >= values.length) {
            return RESULT_ERROR;
        }
        return values[n];
    }
}
