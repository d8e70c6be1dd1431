/*
 * Receives completion of the logout started in FacebookHelper.onRequestDone and posts a
 * LogoutCompleteTask to the helper's handler.
 */
package fan.app.hungry.shark.free.android.facebook;

final class LogoutListener extends FacebookErrorHandler {
   final FacebookHelper helper;

   LogoutListener(FacebookHelper helper) {
      this.helper = helper;
   }

   @Override
   public final void onComplete(String response) {
      this.helper.handler.post(new LogoutCompleteTask(this));
   }
}
