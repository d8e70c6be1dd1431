/*
 * Toggles whether the user shown in a profile popup is ignored. The decision rests on the popup
 * button's current label. Ignoring upserts the name into the ignore store, updating an existing
 * row or inserting a new one. Unignoring deletes it. Either way the label flips, the dialog closes
 * and the popup refreshes.
 */
package fan.app.hungry.shark.free.android.activity;

import android.content.DialogInterface;
import android.database.SQLException;

import fan.app.hungry.shark.free.android.R;
import fan.app.hungry.shark.free.android.wikiApplication;

final class ProfileIgnoreClickListener implements android.content.DialogInterface.OnClickListener {
	final wiki_Chat_ProfilePopup popup;
	ProfileIgnoreClickListener(wiki_Chat_ProfilePopup popup) {
		this.popup = popup;
	}
	
	@Override
	public final void onClick(DialogInterface dialog, int id) {
		if (popup.actionButton.getText().toString().equals(popup.getString(R.string.ignore_user)))
		{
			String userId = popup.nameView.getText().toString();
			// Declared outside the try so the cursor can still be closed below after a caught
			// SQLException.
			android.database.Cursor cursor = null; 
			try {
				cursor = wikiApplication.wikiDao.findIgnoredUser(userId);
				if (cursor.getCount() > 0)
				{
					android.util.Log.d("fanapp", "IgnoreList.MarkIgnore() userId=" + userId + ". update_result=" + wikiApplication.wikiDao.updateIgnoreItem(userId));
				}
				else
				{
				    android.util.Log.d("fanapp", "IgnoreList.MarkIgnore() userId=" + userId + ". insert_result=" + wikiApplication.wikiDao.insertIgnoreItem(userId));
				}
			} catch (SQLException e) {
				android.util.Log.e("fanapp", "IgnoreList.MarkIgnore() e=" + e);
			}
			
			if (cursor != null)
				cursor.close();
			
			popup.actionButton.setText(R.string.unignore_user);
		}
		else
		{
			fan.app.hungry.shark.free.android.database.IgnoreItem.deleteIgnoreItem(popup.nameView.getText().toString());
			popup.actionButton.setText(R.string.ignore_user);
		}
		
		dialog.cancel();
		// Runs after the label change so the refresh sees the new ignore state.
		wiki_Chat_ProfilePopup.finishWithResult(popup);
	}
}
