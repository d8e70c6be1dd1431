package fan.app.hungry.shark.free.android.billing;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;

import fan.app.hungry.shark.free.android.R;
import fan.app.hungry.shark.free.android.network.HttpRequestThread;
import fan.app.hungry.shark.free.android.network.ProgressCallback;
import fan.app.hungry.shark.free.android.wikiApplication;

/**
 * The app's billing helper (wikiApplication.billingHelper). It asks the market whether billing is
 * supported, restores the market's purchases once, opens the unlock offer for locked rows and
 * sends the carrier bill (ATTDirectBill) through the server. Only a paid answer upgrades the user.
 */
public final class BillingManager implements ProgressCallback {
    /** The item id of the locked footer row of a list. */
    public static final long UPGRADE_ITEM_ID = -99L;
    /** The request type sent as the parameter "a" with the carrier bill. */
    public static final int TYPE_RESTORE = 1;

    final Context context;
    WeakReference<Activity> activityRef = new WeakReference<Activity>(null);
    public boolean billingSupported = false;
    public HttpRequestThread pendingRequest;
    BillingService billingService;

    public BillingManager(Context context) {
        this.context = context;
        billingService = new BillingService(context);
        BillingState.register(new ActivityBillingObserver(this, null, new Handler(Looper.getMainLooper())));
    }

    /** Asks the market whether billing is supported; the answer reaches ActivityBillingObserver. */
    public final void checkBillingSupported(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
        if (!billingService.checkBillingSupported()) {
            billingSupported = false;
        }
    }

    /** The list screens' billing check: it runs once, and restores the market's purchases for this screen. */
    public final void checkBilling(Activity activity) {
        wikiApplication.pendingCounter++;
        activityRef = new WeakReference<Activity>(activity);
        restoreTransactions();
    }

    /** Restores the market's purchases unless a restore has already succeeded for this screen. */
    final void restoreTransactions() {
        Activity activity = activityRef.get();
        if (activity == null || activity.getPreferences(0).getBoolean("onRestoreTransactionsResponse", false)) {
            return;
        }
        billingService.restoreTransactions();
    }

    /** Opens the unlock offer dialog: buy sends the carrier bill, the other buttons close it. */
    public final AlertDialog startUpgradeFlow(Activity activity) {
        activityRef = new WeakReference<Activity>(activity);
        UnlockOffer offer = new UnlockOffer(activity.getLocalClassName(), wikiApplication.upgradeThreshold);
        wikiApplication.analyticsTracker.trackEvent("App", "Unlocking Offer Dialog", offer.screenName, offer.freeItemCount);
        AlertDialog dialog = new AlertDialog.Builder(activity)
                .setTitle(R.string.upgrade_title)
                .setMessage(offer.getMessage(activity))
                .setPositiveButton(R.string.buy, new PurchaseClickListener(this, activity))
                .setNegativeButton(R.string.no, new UnlockOfferDismissListener(this, offer))
                .setNeutralButton(R.string.later, new CancelDialogListener(this))
                .create();
        dialog.show();
        return dialog;
    }

    @Override
    public final void setStatusText(String text) {
    }

    @Override
    public final void onProgress(HttpRequestThread request, int p) {
    }

    /**
     * The server's answer to the carrier bill: a result byte (0 paid, 9 a server message, any
     * other refused) and a message. Only 0 upgrades the user.
     */
    @Override
    public final void onRequestDone(HttpRequestThread request) {
        pendingRequest = null;
        Activity activity = activityRef.get();
        DataInputStream stream = request.getResultStream();
        if (activity == null) {
            Log.e("wiki_Billing", "onRequestDone(): a = null");
            return;
        }
        String message = activity.getString(R.string.purchase_failed);
        try {
            if (stream != null && request.getStatus() == 4) {
                byte result = stream.readByte();
                if (result == 0) {
                    ((wikiApplication) activity.getApplication()).saveUserUpgrade(false);
                    wikiApplication.analyticsTracker.trackEvent("Billing", "ATTDirectBill - paid", activity.getLocalClassName(), 0);
                    wikiApplication.siteEntries = null;
                    wikiApplication.reload(activity, true);
                    wikiApplication.restartActivity(activity);
                    return;
                }
                if (result == 9) {
                    ((wikiApplication) activity.getApplication()).handleServerMessage(stream);
                    return;
                }
                message = stream.readUTF();
            }
        } catch (IOException e) {
            Log.w("wiki_Billing", "onRequestDone(): " + e);
        }
        wikiApplication.analyticsTracker.trackEvent("Billing", "ATTDirectBill - refused", message, 0);
        Toast.makeText(activity, message, Toast.LENGTH_LONG).show();
    }
}
