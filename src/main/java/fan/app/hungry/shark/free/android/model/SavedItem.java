/*
 * Saved entry that is filled field by field from a binary stream and found by id with a linear
 * scan over a Vector.
 */
package fan.app.hungry.shark.free.android.model;

import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.Serializable;
import java.util.Vector;

public final class SavedItem implements Serializable {
	public long id; // key
	public String title;
	public String url;
	public String author;
	public String description;	
	public String source;
	public int pageCount;
	public String userName;
	public String summary;
	public int version;
	public long lastModified;
	public Bitmap thumbnail = null;

	// Not read from the stream:
	public boolean avatarFailed = false;
	public boolean avatarRequested;

	/**
	 * The stream must hold a long, five UTF strings, an int, two UTF strings, an int and a long in
	 * this order; thumbnail and the avatar flags are left untouched.
	 */
	public void readFrom(DataInputStream in) throws IOException {
		id = in.readLong();
		title = in.readUTF();
		url = in.readUTF();
		author = in.readUTF();
		description = in.readUTF();
		source = in.readUTF();
		pageCount = in.readInt();
		userName = in.readUTF();
		summary = in.readUTF();
		version = in.readInt();
		lastModified = in.readLong();
	}
	
	// Linear search by id.
	public static SavedItem findById(Vector<SavedItem> list, long id) {
		// A null list gives null, as does no match; with duplicate ids the first one in the Vector
		// wins.
		if (list != null) {
			for (SavedItem k : list) {
				if (k.id == id)
					return k;
			}
		}
		return null;
	}	
}
