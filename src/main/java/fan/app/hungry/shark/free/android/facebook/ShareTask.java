/*
 * Holds one server share request while login runs. FacebookHelper stores it as pendingAction, and
 * UserInfoReadyTask runs it after user data loads.
 */
package fan.app.hungry.shark.free.android.facebook;

import android.app.Activity;

final class ShareTask implements Runnable {
   private final int actionType;
   private final String param3;
   private final String param2;
   private final Activity activity;
   final FacebookHelper helper;
   private final String param1;

   ShareTask(FacebookHelper helper, Activity activity, int actionType, String param1, String param2, String param3) {
      this.helper = helper;
      this.activity = activity;
      this.actionType = actionType;
      this.param1 = param1;
      this.param2 = param2;
      this.param3 = param3;
   }

   @Override
   public final void run() {
      // With loginIfNeeded false, a session that is still invalid drops the share instead of
      // starting another login.
      this.helper.requestShare(this.activity, this.actionType, this.param1, this.param2, this.param3, false);
   }
}
