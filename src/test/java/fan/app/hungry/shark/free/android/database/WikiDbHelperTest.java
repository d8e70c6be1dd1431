/*
 * Inserts one history row and one ignore row, calls onUpgrade from version 1 to 2 on the open
 * database, then checks that history is empty and the ignore row remains.
 */
package fan.app.hungry.shark.free.android.database;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** An upgrade of the database empties the history and keeps who is ignored. */
@RunWith(RobolectricTestRunner.class)
public class WikiDbHelperTest {

	/**
	 * COUNT(*) always yields one row; the table name is joined into the SQL, so only fixed names
	 * may be passed.
	 */
	private static int count(SQLiteDatabase db, String table) {
		try (Cursor c = db.rawQuery("SELECT COUNT(*) FROM " + table, null)) {
			c.moveToFirst();
			return c.getInt(0);
		}
	}

	@Test
	public void upgradeDropsHistoryAndKeepsTheIgnoreList() {
		WikiDbHelper helper = new WikiDbHelper(RuntimeEnvironment.getApplication());
		SQLiteDatabase db = helper.getWritableDatabase();
		ContentValues history = new ContentValues();
		history.put("title", "Paris");
		history.put("lastmodified", 1L);
		db.insert("history", null, history);
		ContentValues ignored = new ContentValues();
		ignored.put("userId", "Anchor");
		db.insert("ignore", null, ignored);
		// Called directly on the open database, not through a version change.
		helper.onUpgrade(db, 1, 2);
		assertEquals(0, count(db, "history"));
		assertEquals(1, count(db, "ignore"));
		helper.close();
	}
}
