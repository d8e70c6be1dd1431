/*
 * Turns billing callbacks into app state, analytics events and UI updates for the activity that
 * the BillingManager holds in activityRef. Support checks set billingManager.billingSupported and
 * wikiApplication.pendingFlagJ together, and when billing is supported they also ask the manager
 * to restore transactions. Purchase state changes save an upgrade or a downgrade through the
 * application, then reload and restart the activity. Purchase and restore responses are logged,
 * and only a successful restore also writes a preference flag. Each callback that needs the
 * activity first reads activityRef and gives up with an error log if it is null.
 */
package fan.app.hungry.shark.free.android.billing;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Handler;
import android.util.Log;

import fan.app.hungry.shark.free.android.activity.wiki_MainMenu;
import fan.app.hungry.shark.free.android.locale.LocaleInfo;
import fan.app.hungry.shark.free.android.wikiApplication;

final class ActivityBillingObserver extends BillingObserver {
    final BillingManager billingManager;

    /**
     * The activity and handler go to BillingObserver unchanged; this class keeps only the manager
     * that its callbacks read and update.
     */
    public ActivityBillingObserver(BillingManager billingManager, Activity activity, Handler handler) {
        super(activity, handler);
        this.billingManager = billingManager;
    }

    @Override
    public final void onBillingSupported(boolean supported) {
        wiki_MainMenu menu;

        // Both branches keep billingSupported and pendingFlagJ equal, so code reading either flag
        // sees the same answer.
        if (supported) {
            this.billingManager.restoreTransactions();
            this.billingManager.billingSupported = true;
            wikiApplication.pendingFlagJ = true;
            wikiApplication.analyticsTracker.trackEvent("Billing", "onBillingSupported - true", LocaleInfo.country, wikiApplication.sdkVersion);
        }
        else {
            this.billingManager.billingSupported = false;
            wikiApplication.pendingFlagJ = false;
            wikiApplication.analyticsTracker.trackEvent("Billing", "onBillingSupported - false", LocaleInfo.country, wikiApplication.sdkVersion);
        }
        // The held activity must be a wiki_MainMenu, or this cast throws ClassCastException; the
        // flags above are set even when the menu is missing.
        menu = (wiki_MainMenu) billingManager.activityRef.get();
        if (menu == null) {
            Log.e("wiki_Billing", "onBillingSupported(): a = null");
        } else {
            menu.updateMenuButtons();
        }
    }

    @Override
    public final void onPurchaseStateChange(PurchaseState purchaseState) {
        Activity activity;
        wikiApplication application;

        // With no activity, nothing is saved, reloaded or restarted, so the state change is lost
        // apart from the error log.
        activity = (Activity) billingManager.activityRef.get();
        if (activity == null) {
            Log.e("wiki_Billing", "onPurchaseStateChange(): a = null");
            return;
        }

        // PURCHASED saves an upgrade, while CANCELED and REFUNDED both save a downgrade; any other
        // state saves nothing but still reaches the reload below.
        if (purchaseState == PurchaseState.PURCHASED) {
            application = (wikiApplication) activity.getApplication();
            application.saveUserUpgrade(false);
            wikiApplication.analyticsTracker.trackEvent("Billing", "onPurchaseStateChange - PURCHASED", LocaleInfo.country, wikiApplication.sdkVersion);
        }
        else if (purchaseState == PurchaseState.CANCELED) {
            application = (wikiApplication) activity.getApplication();
            application.saveUserDowngrade(false);
            wikiApplication.analyticsTracker.trackEvent("Billing", "onPurchaseStateChange - CANCELED", LocaleInfo.country, wikiApplication.sdkVersion);
        }
        else if (purchaseState == PurchaseState.REFUNDED) {
            application = (wikiApplication) activity.getApplication();
            application.saveUserDowngrade(false);
            wikiApplication.analyticsTracker.trackEvent("Billing", "onPurchaseStateChange - REFUNDED", LocaleInfo.country, wikiApplication.sdkVersion);
        }

        // Runs for every state: it clears siteEntries, refreshes state and restarts the
        // activity.
        wikiApplication.siteEntries = null;
        wikiApplication.reload(activity, true);
        wikiApplication.restartActivity(activity);
    }

    @Override
    public final void onRequestPurchaseResponse(BillingResponseCode responseCode) {
        // Response codes are only logged, and no state changes here. RESULT_OK and
        // RESULT_USER_CANCELED get fixed labels; any other code is appended to the label in its
        // string form.
        if (responseCode == BillingResponseCode.RESULT_OK) {
            wikiApplication.analyticsTracker.trackEvent("Billing", "onRequestPurchaseResponse - RESULT_OK", LocaleInfo.country, wikiApplication.sdkVersion);
            return;
        }
        if (responseCode == BillingResponseCode.RESULT_USER_CANCELED) {
            wikiApplication.analyticsTracker.trackEvent("Billing", "onRequestPurchaseResponse - RESULT_USER_CANCELED", LocaleInfo.country, wikiApplication.sdkVersion);
            return;
        }
        wikiApplication.analyticsTracker.trackEvent("Billing", "onRequestPurchaseResponse - " + responseCode, LocaleInfo.country, wikiApplication.sdkVersion);
    }

    @Override
    public final void onRestoreTransactionsResponse2(BillingResponseCode responseCode) {
        // Only RESULT_OK records the restore; any other code is logged with its string form and
        // the preference flag is left as it was.
        if (responseCode == BillingResponseCode.RESULT_OK) {
            Activity activity;
            wikiApplication.analyticsTracker.trackEvent("Billing", "onRestoreTransactionsResponse - RESULT_OK", LocaleInfo.country, wikiApplication.sdkVersion);
            activity = (Activity) billingManager.activityRef.get();
            if (activity == null) {
                Log.e("wiki_Billing", "onRestoreTransactionsResponse(): a = null");
                return;
            }
            // getPreferences(0) opens the activity's private preferences, and commit writes the
            // flag synchronously before returning.
            SharedPreferences.Editor edit = activity.getPreferences(0).edit();
            edit.putBoolean("onRestoreTransactionsResponse", true);
            edit.commit();
            return;
        }
        wikiApplication.analyticsTracker.trackEvent("Billing", "onRestoreTransactionsResponse - " + responseCode, LocaleInfo.country, wikiApplication.sdkVersion);
    }
}
