/*
 * Plain mutable holder for one listed item: text and URL fields, duration, views, score, ids and
 * thumbnail state, with no behavior of its own.
 */
package fan.app.hungry.shark.free.android.model;

import android.graphics.Bitmap;

public final class ItemDetails {
	public String title = "*";
	public String description = "*";
	public String link = "*";
	public String author = "*";
	public String source = "*";
	public String thumbnailUrl = "*";
	public int durationSeconds = -99;
	public long views = -99;
	public double score = -99.99;
	public Bitmap thumbnail = null;
	public boolean thumbnailFailed = false;

	public boolean thumbnailRequested = false;
	public long itemId = -98;
	public String videoId = null;
	/**
	 * publishedTime has no initializer, so it starts at 0.
	 */
	public long publishedTime; 
}
