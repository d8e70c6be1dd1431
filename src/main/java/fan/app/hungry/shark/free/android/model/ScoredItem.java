/*
 * Search-result entry that can be read from a binary stream, sorted, and found by id in a Vector.
 * Its natural order is descending by order, while the shared byTime and byWeight comparators sort
 * newest first and lightest first.
 */
package fan.app.hungry.shark.free.android.model;

import android.graphics.Bitmap;

import java.io.DataInputStream;
import java.io.IOException;
import java.util.Comparator;
import java.util.Vector;

import fan.app.hungry.shark.free.android.util.DateUtil;

public final class ScoredItem implements Comparable {

	public String title = "";
	public String description = "";
	public String imageUrl = "";
	public Bitmap image = null;
	public boolean imageFailed = false;
	
	public boolean imageRequested = false;	
	
	public long id = -98;
	public boolean isFlagged;
	public long timestamp;
	
	public double weight;
	
	public int order;
	
	public float aspectRatio;
	
	public int count;
	
	// sort descending by order
	@Override
	public int compareTo(Object o) {
		ScoredItem r = (ScoredItem) o;
       	// E.g. orders 5 and 2: the item with 5 compares as -1, so it sorts ahead of the one with
       	// 2.
       	return ((order < r.order)? 1 : ((order > r.order)? -1 : 0));
	}
		
	public static Comparator<ScoredItem> byTime = new ByTimeComparator();	
	public static Comparator<ScoredItem> byWeight = new ByWeightComparator();
	
	public static ScoredItem findById(Vector<ScoredItem> set, long id) {
		if (set != null) {
			for (ScoredItem k : set) {
				if (k.id == id)
					return k;
			}
		}
		return null;
	}

	/**
	 * The stream must hold three UTF strings, a float, an int, a boolean, an int, a long and a
	 * double in this order.
	 */
	public void readFrom(DataInputStream in) throws IOException {
		title = in.readUTF();
		description = in.readUTF();
		imageUrl = in.readUTF();		
		aspectRatio = in.readFloat();
		count = in.readInt();
		isFlagged = in.readBoolean();
		order = in.readInt();
		timestamp = in.readLong();
		weight = in.readDouble();
		
		// The id is derived from the title.
		id = DateUtil.toLong(this.title);
	}	
}
