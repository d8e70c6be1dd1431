/*
 * Connects the app to Facebook for sharing articles, videos, news items and images. A share goes
 * one of two ways: the app's own server posts it after an HTTP request, or the Facebook feed
 * dialog opens. Every share entry point checks the session first. Without a valid session it
 * stores a ShareTask or ShareWithDialogTask as pendingAction and starts login. That task runs once
 * LoginListener has saved the token and UserInfoListener has loaded the user's name and id. Server
 * replies arrive in onRequestDone, which can replay the last share as a dialog from the saved
 * action type and parameters.
 */
package fan.app.hungry.shark.free.android.facebook;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.widget.Toast;

import fan.app.hungry.shark.free.android.wikiApplication;
import fan.app.hungry.shark.free.android.network.HttpRequestThread;
import fan.app.hungry.shark.free.android.network.ProgressCallback;
import fan.app.hungry.shark.free.android.locale.LanguageUtil;

import fan.app.hungry.shark.free.android.R;

import java.io.DataInputStream;
import java.io.IOException;
import java.lang.ref.WeakReference;
import java.net.URLEncoder;

/**
 * Implements ProgressCallback so HttpRequestThread reports the server share request back to
 * onRequestDone.
 */
public final class FacebookHelper implements ProgressCallback {
   /**
    * Used only when wikiApplication.facebookPermissions is null.
    */
   private final String[] defaultPermissions = new String[]{"publish_stream", "photo_upload", "user_likes"};
   /**
    * Work to resume after login. login sets it, and UserInfoReadyTask runs and clears it once user
    * data arrives. Each login or user-data failure callback clears it, so the waiting share is
    * dropped rather than replayed later.
    */
   Runnable pendingAction;
   /**
    * Action type and parameters of the latest requestShare call, kept so onRequestDone can reopen
    * that share as a feed dialog. After any requestShare call the parameters are non-null, because
    * null is stored as an empty string.
    */
   private int lastActionType = 0;
   private String lastParam1 = null;
   private String lastParam2 = null;
   private String lastParam3 = null;
   /**
    * Created on the constructing thread. Listeners post work here because AsyncFacebookRunner
    * calls them back on its own thread.
    */
   Handler handler;
   /**
    * userId, displayName, pictureUrl and username are filled by UserInfoListener from the me
    * request; the public getters hide them while the session is invalid.
    */
   String userId;
   /**
    * Weak so the helper does not keep a finished activity alive, which means get() can return null
    * in callbacks. Each entry point replaces it so callbacks use the latest activity.
    */
   WeakReference<Activity> activityRef;
   HttpRequestThread currentRequest;
   com.facebook.android.Facebook session;
   private com.facebook.android.AsyncFacebookRunner requestManager;
   String displayName;
   String pictureUrl;
   String username;

   /**
    * Restores the token and expiry saved in the "facebook-session" preferences. With nothing saved
    * the token is null and the expiry 0, so the session is invalid and user data waits for login.
    */
   public FacebookHelper(Activity activity) {
      this.handler = new Handler();
      this.activityRef = new WeakReference<>(activity);
      this.session = new com.facebook.android.Facebook(wikiApplication.facebookAppId);
      this.requestManager = new com.facebook.android.AsyncFacebookRunner(this.session);
      SharedPreferences prefs = activity.getSharedPreferences("facebook-session", Activity.MODE_PRIVATE);
      this.session.setAccessToken(prefs.getString("access_token", null));
      this.session.setAccessExpires(prefs.getLong("expires_in", 0L));
      if(this.session.isSessionValid()) {
         this.requestUserData();
      }

   }

   public final void setActivity(Activity activity) {
      this.activityRef = new WeakReference<>(activity);
   }

   /**
    * Must be forwarded from the activity's onActivityResult so the SDK can finish an authorize
    * started by login, which then reports to LoginListener.
    */
   public final void onActivityResult(int requestCode, int resultCode, Intent data) {
      this.session.authorizeCallback(requestCode, resultCode, data);
      wikiApplication.analyticsTracker.trackEvent("FB_Main", "authorizeCallback", this.userId, 0);
   }

   /**
    * A later login replaces any earlier pending action. The permission override string is split on
    * commas.
    */
   public final void login(Activity activity, Runnable action) {
      this.pendingAction = action;
      this.activityRef = new WeakReference<>(activity);
      // A comma-separated permission list in facebookPermissions overrides the default
      // permissions; for example "a,b" gives {"a","b"}.
      this.session.authorize(activity, wikiApplication.facebookPermissions != null?wikiApplication.facebookPermissions.split(","):this.defaultPermissions, new LoginListener(this));
      wikiApplication.analyticsTracker.trackEvent("FB_Main", "Login", this.userId, 0);
   }

   /**
    * Asks the Graph API for the current user's name, picture and username. UserInfoListener stores
    * the fields and then runs pendingAction.
    */
   final void requestUserData() {
      Bundle params = new Bundle();
      params.putString("fields", "name, picture, username");
      this.requestManager.request("me", params, new UserInfoListener(this));
      wikiApplication.analyticsTracker.trackEvent("FB_Main", "requestUserData", this.userId, 0);
   }

   /**
    * When the rate-limited flag is set, skips the server and opens the feed dialog directly.
    * Otherwise it sends action type 0 to the server, logging in first if needed.
    */
   public final void shareArticleInstantly(Activity activity, String title, String imageUrl) {
      if(wikiApplication.facebookRateLimited) {
         this.shareArticleWithDialog(activity, title, imageUrl);
      } else {
         this.requestShare(activity, 0, title, imageUrl, null, true);
         wikiApplication.analyticsTracker.trackEvent("FB_Main", "ShareArticleInstantly", title, 0);
      }

   }

   /**
    * Falls back to a fixed logo when no image is given. The dialog's View Article action searches
    * for the URL-encoded title on the Wikipedia site for the current language; for example, "Great
    * white shark" becomes search=Great+white+shark.
    */
   private void shareArticleWithDialog(Activity activity, String title, String imageUrl) {
      if(imageUrl == null || imageUrl.length() == 0) {
         imageUrl = "http://images.cdn.example/wikipedia/wikipedia_logo.png";
      }

      this.showFeedDialog(activity, title, R.string.shareArticleDescription, imageUrl, null, null, "View Article", "http://" + LanguageUtil.languageCode(wikiApplication.language) + ".wikipedia.org" + "/w/index.php?title=Special:Search&search=" + URLEncoder.encode(title), true);
      wikiApplication.analyticsTracker.trackEvent("FB_Main", "ShareArticleWithDialog", title, 0);
   }

   /**
    * Same pattern as shareArticleInstantly with action type 1, passing the video URL as the third
    * parameter.
    */
   public final void shareVideoInstantly(Activity activity, String title, String imageUrl, String videoUrl) {
      if(wikiApplication.facebookRateLimited) {
         this.shareVideoWithDialog(activity, title, imageUrl, videoUrl);
      } else {
         this.requestShare(activity, 1, title, imageUrl, videoUrl, true);
         wikiApplication.analyticsTracker.trackEvent("FB_Main", "ShareVideoInstantly", title, 0);
      }

   }

   /**
    * The video URL becomes the dialog's source, and no action link is added.
    */
   private void shareVideoWithDialog(Activity activity, String title, String imageUrl, String videoUrl) {
      this.showFeedDialog(activity, title, R.string.shareVideoDescription, imageUrl, videoUrl, null, null, null, true);
      wikiApplication.analyticsTracker.trackEvent("FB_Main", "ShareVideoWithDialog", title, 0);
   }

   /**
    * Action type 2; the article URL is the third parameter here and the View Article link in the
    * dialog.
    */
   public final void shareNewsInstantly(Activity activity, String title, String imageUrl, String articleUrl) {
      if(wikiApplication.facebookRateLimited) {
         this.shareNewsWithDialog(activity, title, imageUrl, articleUrl);
      } else {
         this.requestShare(activity, 2, title, imageUrl, articleUrl, true);
         wikiApplication.analyticsTracker.trackEvent("FB_Main", "ShareNewsInstantly", title, 0);
      }

   }

   private void shareNewsWithDialog(Activity activity, String title, String imageUrl, String articleUrl) {
      this.showFeedDialog(activity, title, R.string.shareNewsDescription, imageUrl, null, null, "View Article", articleUrl, true);
      wikiApplication.analyticsTracker.trackEvent("FB_Main", "ShareNewsWithDialog", title, 0);
   }

   /**
    * Unlike the other instant shares, always sends action type 3 to the server. When the
    * rate-limited flag is set, it also opens the image dialog.
    */
   public final void saveImageAndShareInstantly(Activity activity, String title, String imageUrl, String extra) {
      this.requestShare(activity, 3, title, imageUrl, extra, true);
      wikiApplication.analyticsTracker.trackEvent("FB_Main", "SaveImageAndShareInstantly", title, 0);
      if(wikiApplication.facebookRateLimited) {
         this.shareImageWithDialog(activity, title, imageUrl);
      }

   }

   private void shareImageWithDialog(Activity activity, String title, String imageUrl) {
      this.showFeedDialog(activity, title, R.string.shareImageDescription, imageUrl, null, null, null, null, true);
      wikiApplication.analyticsTracker.trackEvent("FB_Main", "ShareImageWithDialog", title, 0);
   }

   /**
    * Action types: 0 article, 1 video, 2 news, 3 image. Parameters are saved with nulls as "" so
    * onRequestDone can replay the share as a dialog.
    */
   final void requestShare(Activity activity, int actionType, String param1, String param2, String param3, boolean loginIfNeeded) {
      // Recorded on every call, even when login must run first. After login, ShareTask calls this
      // method again and records the same values.
      this.lastActionType = actionType;
      this.lastParam1 = param1 == null?"":param1;
      this.lastParam2 = param2 == null?"":param2;
      this.lastParam3 = param3 == null?"":param3;
      this.activityRef = new WeakReference<>(activity);
      // Without a session, the share is wrapped in a ShareTask that later calls back with
      // loginIfNeeded false, so the retry does not start another login.
      if(!this.session.isSessionValid()) {
         if(loginIfNeeded) {
            this.login(activity, new ShareTask(this, activity, actionType, param1, param2, param3));
         }

      } else {
         // Types 0 to 2 show the queued message and type 3 the saving-image message; any other
         // type shows no toast but is still sent.
         switch(actionType) {
            case 0:
            case 1:
            case 2:
               Toast.makeText(activity, activity.getString(R.string.shareQueuedMsg), Toast.LENGTH_SHORT).show();
               break;
            case 3:
               Toast.makeText(activity, activity.getString(R.string.savingImageMsg), Toast.LENGTH_SHORT).show();
         }

         // Text values are URL-encoded, so a null parameter, stored as "", is sent as an empty
         // value such as "&fb_p3=".
         String query = "&fb_action=" + actionType + "&fb_uid=" + this.userId + "&fb_name=" + URLEncoder.encode(this.displayName) + "&fb_at=" + URLEncoder.encode(this.session.getAccessToken()) + "&fb_exp=" + this.session.getAccessExpires() + "&fb_appname=" + URLEncoder.encode(activity.getString(R.string.appName)) + "&fb_pkgname=" + wikiApplication.packageName + "&fb_p1=" + URLEncoder.encode(this.lastParam1) + "&fb_p2=" + URLEncoder.encode(this.lastParam2) + "&fb_p3=" + URLEncoder.encode(this.lastParam3) + "&fb_rate_limited=" + wikiApplication.facebookRateLimited;
         // The action type is the request tag, which onRequestDone uses to match the reply to
         // lastActionType; the timeout is 45000 ms.
         this.currentRequest = HttpRequestThread.fetch(this, activity, wikiApplication.baseUrlWithQuery, "Command=Wiki2_Facebook" + query, true, false, 45000, actionType);
      }
   }

   /**
    * ShareWithDialogTask calls this with loginIfNeeded false after login, so it does not log in
    * again.
    */
   final void showFeedDialog(Activity activity, String caption, int descriptionId, String picture, String source, String attachment, String actionName, String actionLink, boolean loginIfNeeded) {
      this.activityRef = new WeakReference<>(activity);
      if(!this.session.isSessionValid()) {
         if(loginIfNeeded) {
            this.login(activity, new ShareWithDialogTask(this, activity, caption, descriptionId, picture, source, attachment, actionName, actionLink));
         }

      } else {
         Bundle params = new Bundle();
         params.putString("name", activity.getString(R.string.appName));
         params.putString("caption", caption);
         // In the description template, XX becomes the user's name, YY the app name and ZZ the
         // caption. With display name D and caption C, "XX read ZZ" becomes "D read C".
         params.putString("description", activity.getString(descriptionId).replace("XX", this.displayName).replace("YY", activity.getString(R.string.appName)).replace("ZZ", caption));
         if(picture != null) {
            params.putString("picture", picture);
         }

         if(source != null) {
            params.putString("source", source);
         }

         // The link is keyed by this package and carries a URL-encoded referrer whose utm_campaign
         // is the site id.
         params.putString("link", "http://fb.share.example" + '/' + "android.jsp" + "?" + "id" + '=' + wikiApplication.packageName + "&" + "referrer" + '=' + "utm_source%3Dfacebook%26utm_medium%3DFeedDialog%26utm_campaign%3D" + wikiApplication.siteId);
         if(actionName != null && actionLink != null) {
            // Added only when both parts are given; for example, name View Article and link L give
            // [{"name":"View Article","link":"L"}].
            params.putString("actions", '[' + "{\"name\":" + '\"' + actionName + '\"' + "," + "\"link\":" + '\"' + actionLink + '\"' + '}' + ']');
         }

         if(attachment != null) {
            params.putString("object_attachment", attachment);
         }

         // The dialog's result goes to StatusUpdateListener.
         this.session.dialog(activity, "feed", params, new StatusUpdateListener(this));
      }
   }

   /**
    * Progress and status text from the request thread are not shown.
    */
   @Override
   public final void onProgress(HttpRequestThread request, int value) {
   }

   @Override
   public final void setStatusText(String text) {
   }

   @Override
   public final void onRequestDone(HttpRequestThread request) {
      DataInputStream stream = request.getResultStream();
      int status = request.getStatus();
      // The request id is the action type that requestShare passed to HttpRequestThread.fetch.
      int actionType = (int)request.getRequestId();
      // A missing result stream is treated as status 2, so it gets the generic error toast.
      if(stream == null) {
         status = 2;
      }

      Activity activity = this.activityRef.get();
      // If the activity has been released, no toast or dialog can be shown, so the reply is
      // dropped.
      if(activity != null) {
         byte result;
         String message;
         switch(status) {
         case 2:
         case 3:
            Toast.makeText(activity, activity.getString(R.string.errorMsg), Toast.LENGTH_LONG).show();
            return;
         // Status 4 carries a result byte followed by a UTF message string. If either read fails,
         // the error toast is shown.
         case 4:
            try {
               result = stream.readByte();
               message = stream.readUTF();
            } catch (IOException e) {
               Toast.makeText(activity, activity.getString(R.string.errorMsg), Toast.LENGTH_LONG).show();
               return;
            }

            switch(result) {
            // Result 0 shows a confirmation toast, with a separate message for images.
            case 0:
               switch(actionType) {
               case 0:
               case 1:
               case 2:
                  Toast.makeText(activity, activity.getString(R.string.postedMsg), Toast.LENGTH_SHORT).show();
                  return;
               case 3:
                  Toast.makeText(activity, activity.getString(R.string.imagePostedMsg), Toast.LENGTH_SHORT).show();
               default:
                  return;
               }
            case 21:
               // fall back to the feed dialog for the last requested share
               if(actionType == this.lastActionType) {
                  switch(actionType) {
                  case 0:
                     this.shareArticleWithDialog(activity, this.lastParam1, this.lastParam2);
                     break;
                  case 1:
                     this.shareVideoWithDialog(activity, this.lastParam1, this.lastParam2, this.lastParam3);
                     break;
                  case 2:
                     this.shareNewsWithDialog(activity, this.lastParam1, this.lastParam2, this.lastParam3);
                     break;
                  case 3:
                     if(message.length() > 0) {
                        this.shareImageWithDialog(activity, this.lastParam1, this.lastParam2);
                     } else {
                        Toast.makeText(activity, activity.getString(R.string.errorMsg), Toast.LENGTH_LONG).show();
                     }
                  }
               } else {
                  Toast.makeText(activity, activity.getString(R.string.errorMsg), Toast.LENGTH_LONG).show();
                  Log.e("FB_Main", "onHTTPStatusMessage() actionType=" + actionType + ", this.mLastActionType=" + this.lastActionType);
               }

               // Set for every result 21, so later article, video and news shares open the dialog
               // without contacting the server.
               wikiApplication.facebookRateLimited = true;
               return;
            default:
               // Any other result byte shows the error and logs the user out; LogoutListener
               // receives the logout result.
               Toast.makeText(activity, activity.getString(R.string.errorMsg), Toast.LENGTH_LONG).show();
               this.activityRef = new WeakReference<>(activity);
               this.requestManager.logout(activity, new LogoutListener(this));
               wikiApplication.analyticsTracker.trackEvent("FB_Main", "Logout", this.userId, 0);
            }
         default:
         }
      }
   }

   /**
    * Returns null whenever the session is invalid, even if an earlier me request stored a value;
    * the other three getters work the same way.
    */
   public final String getUserId() {
      return this.session.isSessionValid()?this.userId:null;
   }

   public final String getDisplayName() {
      return this.session.isSessionValid()?this.displayName:null;
   }

   public final String getPictureUrl() {
      return this.session.isSessionValid()?this.pictureUrl:null;
   }

   public final String getUsername() {
      return this.session.isSessionValid()?this.username:null;
   }
}
