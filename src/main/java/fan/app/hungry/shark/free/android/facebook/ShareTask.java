package fan.app.hungry.shark.free.android.facebook;

import android.app.Activity;

/**
 * Replays requestShare after login with loginIfNeeded false, so a still-missing session drops the
 * share instead of looping.
 */
final class ShareTask implements Runnable {
   private final int actionType;
   private final String param2;
   private final String param1;
   private final Activity activity;
   final FacebookHelper helper;
   private final String text;

   /**
    * text becomes requestShare's param1, and param1 and param2 shift to its param2 and param3.
    */
   ShareTask(FacebookHelper helper, Activity activity, int actionType, String text, String param1, String param2) {
      this.helper = helper;
      this.activity = activity;
      this.actionType = actionType;
      this.text = text;
      this.param1 = param1;
      this.param2 = param2;
   }

   @Override
   public final void run() {
      this.helper.requestShare(this.activity, this.actionType, this.text, this.param1, this.param2, false);
   }
}
