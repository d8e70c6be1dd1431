/*
 * Wraps the SQLite database that WikiDbHelper opens, with query, insert, update and delete calls
 * for the history table (title, lastmodified) and the ignore table (userId). open() must run
 * before any other method, since it sets the database field that every call uses. Each filter
 * binds its value to a ? placeholder. Boolean results mean at least one row changed, and long
 * results are SQLiteDatabase.insert row ids, which are -1 on failure.
 */
package fan.app.hungry.shark.free.android.database;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

public final class WikiDao {
	private final Context context;
	private WikiDbHelper dbHelper;
	private SQLiteDatabase database;

	public WikiDao(Context c)
	{
		context = c;
	}

	public final Cursor findIgnoredUser(String userId) {
		Cursor cursor = database.query(true, "ignore",
				new String[] { "userId" }, "userId=?",
				new String[] { userId }, null, null, null, null);
		if (cursor != null) {
			// The cursor is left on its first row, so callers that check getCount are unaffected,
			// but moveToNext from here would skip that row.
			cursor.moveToFirst();
		}
		return cursor;
	}

	public final boolean updateIgnoreItem(String userId) {
		ContentValues args = new ContentValues();
		args.put("userId", userId);
		return database.update("ignore", args, "userId=?",
				new String[] { userId }) > 0;
	}

	public final Cursor getHistory() {
		// Newest first by lastmodified, which getAllHistory relies on to keep the 100 most recent
		// titles.
		return database.query("history", new String[] { "title" }, null,
				null, null, null, "lastmodified DESC");
	}

	public final boolean updateHistory(String title) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		// The millisecond timestamp is the sort key for getHistory, so updating a title moves it
		// to the top.
		values.put("lastmodified", Long.valueOf(System.currentTimeMillis()));
		return database.update("history", values, "title=?",
				new String[] { title }) > 0;
	}

	public final boolean deleteHistory(String title) {
		return database.delete("history", "title=?", new String[] { title }) > 0;
	}

	public final long insertIgnoreItem(String userId) {
		ContentValues args = new ContentValues();
		args.put("userId", userId);
		return database.insert("ignore", null, args);
	}

	public final Cursor findHistory(String title) {
		Cursor cursor = database.query(true, "history",
				new String[] { "title" }, "title=?",
				new String[] { title }, null, null, null, null);
		if (cursor != null) {
			cursor.moveToFirst();
		}
		return cursor;
	}

	public final boolean deleteAllHistory() {
		return database.delete("history", null, null) > 0;
	}

	public final long insertHistory(String title) {
		ContentValues values = new ContentValues();
		values.put("title", title);
		values.put("lastmodified", Long.valueOf(System.currentTimeMillis()));
		return database.insert("history", null, values);
	}

	public final WikiDao open() {
		dbHelper = new WikiDbHelper(this.context);
		database = dbHelper.getWritableDatabase();
		return this;
	}

	public final boolean deleteIgnoreItem(String userId) {
		return database.delete("ignore", "userId=?", new String[] { userId }) > 0;
	}
}
