/*
 * Static wrappers around the shared wikiApplication.wikiDao for a list of viewed titles. Titles
 * are stored with each apostrophe replaced by "{quote}" and turned back on read. markTitleViewed
 * refreshes or inserts a row, and getAllHistory returns the newest 100 while trimming the rest.
 * SQLExceptions are logged, not thrown, so callers get false or null.
 */
package fan.app.hungry.shark.free.android.database;

import android.database.Cursor;
import android.database.SQLException;
import android.util.Log;

import fan.app.hungry.shark.free.android.wikiApplication;

import java.util.Vector;

public final class History {

	/**
	 * True only when at least one row was removed, so an empty table gives false just as a failure
	 * does.
	 */
	public static boolean deleteAllHistory()
	{
		boolean delete_result = false;
		// A null wikiDao means the database was never opened; all History calls then do
		// nothing.
		if (wikiApplication.wikiDao != null) {
			try {
				delete_result = wikiApplication.wikiDao.deleteAllHistory();
				Log.d("fanapp", "History.DeleteAllHistory(). delete_result="
						+ delete_result);
			} catch (SQLException ex) {
				Log.e("fanapp", "History.DeleteAllHistory() e=" + ex);
			}
		}
		return delete_result;
	}

	public static boolean deleteHistoryItem(String nickId)
	{
		boolean delete_result = false;
		if (wikiApplication.wikiDao != null) {
			// Example: "Bob's" becomes "Bob{quote}s", which is the form markTitleViewed stored.
			String title = nickId.replace("'", "{quote}");
			try {
				delete_result = wikiApplication.wikiDao.deleteHistory(title);
			} catch (SQLException ex) {
				Log.e("fanapp", "History.DeleteFromHistory() e=" + ex);
			}
		}
		return delete_result;
	}

	public static Vector<String> getAllHistory()
	{
		// Stays null unless a row is read, so an empty history returns null rather than an empty
		// Vector.
		Vector<String> listTitlesCache = null;
		Cursor cursor = null;
		if (wikiApplication.wikiDao != null) {
			try {
				cursor = wikiApplication.wikiDao.getHistory();
				if(cursor.getCount() > 0)
				{
					int i = 0;
					while (cursor.moveToNext()) {
						if (listTitlesCache == null)
						{
							listTitlesCache = new Vector<String>();
						}
						String nickId = cursor.getString(cursor
								.getColumnIndexOrThrow("title"))
								.replaceAll("\\Q{quote}\\E", "'");
						// With 105 rows, indices 0 to 99 are returned and the five oldest are
						// deleted, since getHistory sorts newest first.
						if (i < 100) {
							listTitlesCache.add(nickId);
						} else { // delete records beyond the newest 100 from database
							deleteHistoryItem(nickId);
						}
						i++;
					}
				}
			} catch (SQLException ex) {
				Log.e("fanapp", "History.GetAllHistory() e=" + ex);
			}
		}
		if (cursor != null)
		{
			cursor.close();
		}
		return listTitlesCache;
	}

	public static void markTitleViewed(String enteredTitle)
	{
		if (wikiApplication.wikiDao != null) {
			Cursor cursor = null;
			String title = enteredTitle.replace("'", "{quote}");						
			try {
				cursor = wikiApplication.wikiDao.findHistory(title);
				if (cursor.getCount() > 0) {
					wikiApplication.wikiDao.updateHistory(title);
				} else {
					wikiApplication.wikiDao.insertHistory(title);
				}
			} catch (SQLException ex) {
				Log.e("fanapp", "History.MarkTitleViewed() e=" + ex);
			}
			if (cursor != null)
			{
				cursor.close();
			}
		}
	}
}
