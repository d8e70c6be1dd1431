/*
 * Static helpers that delete or look up a user id in the ignore table through the shared
 * wikiApplication.wikiDao, logging SQLExceptions and returning false or null instead of throwing.
 */
package fan.app.hungry.shark.free.android.database;

import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import fan.app.hungry.shark.free.android.wikiApplication;

public final class IgnoreItem {

	public static boolean deleteIgnoreItem(String userId)
	{
		boolean delete_result = false;
		try {
			delete_result = wikiApplication.wikiDao.deleteIgnoreItem(userId);
			Log.d("fanapp", "IgnoreItem.DeleteFromIgnoreItem() nickId=" + userId
					+ ". delete_result=" + delete_result);
		} catch (SQLException e) {
			Log.e("fanapp", "IgnoreItem.DeleteFromIgnoreItem() e=" + e);
		}
		return delete_result;
	}

	public static String getIgnoreItem(String userId)
	{
		// Holds the stored userId, so a non-null result means the id is ignored, and null means no
		// row or a logged failure.
		String UserId = null;
		Cursor cursor = null;
		try {
			cursor = wikiApplication.wikiDao.findIgnoredUser(userId);
			if(cursor.getCount() > 0)
			{
				if (cursor.moveToFirst()) 
				{
					UserId = cursor.getString(cursor.getColumnIndexOrThrow("userId"));
				}
			}					
		} catch (SQLException e) {
			e.printStackTrace();
			Log.e("fanapp", "IgnoreItem.GetIgnoreItem() e=" + e);
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return UserId;
	}
}
