/*
 * Dialog button listener whose click cancels the dialog that raised it, whichever button was
 * pressed.
 */
package fan.app.hungry.shark.free.android.billing;

import android.content.DialogInterface;

final class CancelDialogListener implements DialogInterface.OnClickListener {
    final BillingManager billingManager;

    CancelDialogListener(BillingManager billingManager) {
        this.billingManager = billingManager;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.cancel();
    }
}
