/*
 * Checked exception for billing failures, with or without a message.
 */
package fan.app.hungry.shark.free.android.billing;

public final class BillingException extends Exception {
    public BillingException() {
    }

    public BillingException(String message) {
        super(message);
    }
}
