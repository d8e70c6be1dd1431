/*
 * Runs on the helper's handler after user data has loaded and executes the pending action once.
 * Clearing it afterwards means a later user-data refresh does not repeat the share.
 */
package fan.app.hungry.shark.free.android.facebook;

import fan.app.hungry.shark.free.android.wikiApplication;

final class UserInfoReadyTask implements Runnable {
   final UserInfoListener listener;

   UserInfoReadyTask(UserInfoListener listener) {
      this.listener = listener;
   }

   @Override
   public final void run() {
      wikiApplication.analyticsTracker.trackEvent("FB_Main", "UserRequestListener.onComplete", this.listener.helper.userId, 0);
      if(this.listener.helper.pendingAction != null) {
         this.listener.helper.pendingAction.run();
         this.listener.helper.pendingAction = null;
      }

   }
}
