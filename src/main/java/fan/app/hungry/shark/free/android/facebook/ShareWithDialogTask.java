package fan.app.hungry.shark.free.android.facebook;

import android.app.Activity;

/**
 * Re-invokes the feed dialog after login; loginIfNeeded false stops a second login attempt.
 */
final class ShareWithDialogTask implements Runnable {
   private final Activity activity;
   private final int actionType;
   final FacebookHelper helper;
   private final String actionLink;
   private final String title;
   private final String actionName;
   private final String source;
   private final String caption;
   private final String picture;

   /**
    * The constructor parameter order differs from the field names, so the arguments run passes on
    * match showFeedDialog's order, not these names.
    */
   ShareWithDialogTask(FacebookHelper helper, Activity activity, String title, int actionType, String caption, String picture, String source, String actionName, String actionLink) {
      this.helper = helper;
      this.activity = activity;
      this.title = title;
      this.actionType = actionType;
      this.caption = caption;
      this.picture = picture;
      this.source = source;
      this.actionName = actionName;
      this.actionLink = actionLink;
   }

   @Override
   public final void run() {
      this.helper.showFeedDialog(this.activity, this.title, this.actionType, this.caption, this.picture, this.source, this.actionName, this.actionLink, false);
   }
}
