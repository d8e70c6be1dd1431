/*
 * Global, mutable request id that every class shares.
 */
package fan.app.hungry.shark.free.android.billing;

public final class RequestIds {
    /**
     * Starts at -1 until some code assigns a real id.
     */
    public static long lastRequestId = -1L;
}
