/*
 * Handles the reply to the me request made by FacebookHelper.requestUserData. A parsable reply
 * copies picture, name, username and id into the helper, then posts UserInfoReadyTask to the
 * helper's handler, which runs any pending share. An unparsable reply or any request failure
 * clears pendingAction, so a share waiting on login is dropped. Each failure callback calls the
 * FacebookErrorHandler version first.
 */
package fan.app.hungry.shark.free.android.facebook;

import android.widget.Toast;

import fan.app.hungry.shark.free.android.wikiApplication;

import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.MalformedURLException;

import org.json.JSONException;
import org.json.JSONObject;

public final class UserInfoListener extends FacebookErrorHandler {
   final FacebookHelper helper;

   public UserInfoListener(FacebookHelper helper) {
      this.helper = helper;
   }

   @Override
   public final void onComplete(String response) {
      JSONObject object = null;
      try {
         object = new JSONObject(response);
      } catch (JSONException e) {
         // handled below as a missing object
      }

      // A null object means the response was not valid JSON.
      if(object == null) {
         wikiApplication.analyticsTracker.trackEvent("FB_Main", "UserRequestListener.onComplete failed with null jsonObject", null, 0);
         this.helper.pendingAction = null;
         // The toast is posted to the helper's handler, off the callback's thread, and needs a live
         // activity.
         this.helper.handler.post(new Runnable() {
            @Override
            public final void run() {
               Toast.makeText(UserInfoListener.this.helper.activityRef.get(), "jsonObject==null", Toast.LENGTH_LONG).show();
            }
         });
      } else {
         // a missing field leaves the previous value
         try {
            this.helper.pictureUrl = object.getString("picture");
         } catch (JSONException e) {
         }

         try {
            this.helper.displayName = object.getString("name");
         } catch (JSONException e) {
         }

         try {
            this.helper.username = object.getString("username");
         } catch (JSONException e) {
         }

         try {
            // id is read even though requestUserData does not list it in fields.
            this.helper.userId = object.getString("id");
         } catch (JSONException e) {
         }

         // Posted rather than run here, so the pending share starts on the handler's thread after
         // all four fields are stored.
         this.helper.handler.post(new UserInfoReadyTask(this));
      }
   }

   @Override
   public final void onFacebookError(com.facebook.android.FacebookError error, Object state) {
      super.onFacebookError(error, state);
      this.helper.pendingAction = null;
      wikiApplication.analyticsTracker.trackEvent("FB_Main", "UserRequestListener.onFacebookError", this.helper.userId, 0);
   }

   @Override
   public final void onFileNotFoundException(FileNotFoundException e, Object state) {
      super.onFileNotFoundException(e, state);
      this.helper.pendingAction = null;
      wikiApplication.analyticsTracker.trackEvent("FB_Main", "UserRequestListener.onFileNotFoundException", this.helper.userId, 0);
   }

   @Override
   public final void onIOException(IOException e, Object state) {
      super.onIOException(e, state);
      this.helper.pendingAction = null;
      wikiApplication.analyticsTracker.trackEvent("FB_Main", "UserRequestListener.onIOException", this.helper.userId, 0);
   }

   @Override
   public final void onMalformedURLException(MalformedURLException e, Object state) {
      super.onMalformedURLException(e, state);
      this.helper.pendingAction = null;
      wikiApplication.analyticsTracker.trackEvent("FB_Main", "UserRequestListener.onMalformedURLException", this.helper.userId, 0);
   }
}
