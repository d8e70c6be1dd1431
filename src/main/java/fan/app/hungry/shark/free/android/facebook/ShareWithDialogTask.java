/*
 * Holds the arguments of one feed dialog share while login runs. After user data loads,
 * UserInfoReadyTask can open the dialog with the same caption, description, picture, source,
 * attachment and action link.
 */
package fan.app.hungry.shark.free.android.facebook;

import android.app.Activity;

final class ShareWithDialogTask implements Runnable {
   private final Activity activity;
   private final int descriptionId;
   final FacebookHelper helper;
   private final String actionLink;
   private final String caption;
   private final String actionName;
   private final String attachment;
   private final String picture;
   private final String source;

   ShareWithDialogTask(FacebookHelper helper, Activity activity, String caption, int descriptionId, String picture, String source, String attachment, String actionName, String actionLink) {
      this.helper = helper;
      this.activity = activity;
      this.caption = caption;
      this.descriptionId = descriptionId;
      this.picture = picture;
      this.source = source;
      this.attachment = attachment;
      this.actionName = actionName;
      this.actionLink = actionLink;
   }

   @Override
   public final void run() {
      // Passes loginIfNeeded false, so if the session is still invalid the dialog stays closed
      // rather than going back into login.
      this.helper.showFeedDialog(this.activity, this.caption, this.descriptionId, this.picture, this.source, this.attachment, this.actionName, this.actionLink, false);
   }
}
