/*
 * Creates and versions the wiki2 SQLite database at version 1 for WikiDao, with a history table
 * keyed by title and an ignore table keyed by userId. Raising the version above 1 triggers
 * onUpgrade.
 */
package fan.app.hungry.shark.free.android.database;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.util.Log;

final class WikiDbHelper extends SQLiteOpenHelper {

	WikiDbHelper(Context context) {
		super(context, "wiki2", null, 1);
	}

	@Override
	public final void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE history (title TEXT PRIMARY KEY, lastmodified BIGINT);");
		// IF NOT EXISTS lets the onCreate call in onUpgrade succeed even though the ignore table
		// was not dropped.
		db.execSQL("CREATE TABLE IF NOT EXISTS ignore (userId TEXT PRIMARY KEY);");
	}

	@Override
	public final void onUpgrade(SQLiteDatabase db, int oldv, int newv) {
		Log.w("WikiMobileDbHelper", "Upgrading database from version "
				+ oldv + " to " + newv + ", which will destroy all old data");
		db.execSQL("DROP TABLE IF EXISTS history;");
		// onCreate makes history again and keeps the existing ignore table.
		onCreate(db);
	}
}
