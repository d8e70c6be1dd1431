package fan.app.hungry.shark.free.android.model;

import android.graphics.Bitmap;

public final class ItemDetails {
	public String title = "*";
	public String description = "*";
	public String link = "*";
	public String author = "*";
	public String source = "*";
	public String category = "*";
	/**
	 * Negative values mark fields that have not been set.
	 */
	public int rating = -99;
	public long views = -99;
	public double score = -99.99;
	public Bitmap thumbnail = null;
	public boolean isRead = false;

	public boolean isHidden = false;
	public long lastSeen = -98;
	public String note = null;
	public long id; 
}
