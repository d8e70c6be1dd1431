/*
 * Receives the result of the login dialog started by FacebookHelper.login. On success it saves the
 * token and expiry to the "facebook-session" preferences, which the FacebookHelper constructor
 * reads on the next start. It then requests user data so that UserInfoReadyTask can run the
 * pending action. On error or cancel it drops the pending action, so the share that started the
 * login is not resumed.
 */
package fan.app.hungry.shark.free.android.facebook;

import android.app.Activity;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.widget.Toast;

import fan.app.hungry.shark.free.android.wikiApplication;

import fan.app.hungry.shark.free.android.R;

final class LoginListener implements com.facebook.android.Facebook.DialogListener {
   final FacebookHelper helper;

   LoginListener(FacebookHelper helper) {
      this.helper = helper;
   }

   @Override
   public final void onComplete(Bundle values) {
      Activity activity = this.helper.activityRef.get();
      com.facebook.android.Facebook session = this.helper.session;
      SharedPreferences.Editor editor = activity.getSharedPreferences("facebook-session", Activity.MODE_PRIVATE).edit();
      editor.putString("access_token", session.getAccessToken());
      editor.putLong("expires_in", session.getAccessExpires());
      // commit writes synchronously, so the token is stored before user data is requested.
      editor.commit();
      Toast.makeText(activity, activity.getString(R.string.loginSuccess), Toast.LENGTH_SHORT).show();
      // The pending action is not run here. It waits for the me request, so the share has the
      // user's name and id.
      this.helper.requestUserData();
      wikiApplication.analyticsTracker.trackEvent("FB_Main", "LoginDialogListener.onComplete", this.helper.userId, 0);
   }

   @Override
   public final void onFacebookError(com.facebook.android.FacebookError error) {
      Activity activity = this.helper.activityRef.get();
      // Shows the error text after the errorPrefix string.
      Toast.makeText(activity, (new StringBuilder(String.valueOf(activity.getString(R.string.errorPrefix)))).append(error).toString(), Toast.LENGTH_LONG).show();
      this.helper.pendingAction = null;
      wikiApplication.analyticsTracker.trackEvent("FB_Main", "LoginDialogListener.onFacebookError", this.helper.userId, 0);
   }

   @Override
   public final void onError(com.facebook.android.DialogError error) {
      Activity activity = this.helper.activityRef.get();
      Toast.makeText(activity, (new StringBuilder(String.valueOf(activity.getString(R.string.errorPrefix)))).append(error).toString(), Toast.LENGTH_LONG).show();
      this.helper.pendingAction = null;
      wikiApplication.analyticsTracker.trackEvent("FB_Main", "LoginDialogListener.onError", this.helper.userId, 0);
   }

   @Override
   public final void onCancel() {
      this.helper.pendingAction = null;
      wikiApplication.analyticsTracker.trackEvent("FB_Main", "LoginDialogListener.onCancel", this.helper.userId, 0);
   }
}
