/*
 * Plain mutable holder for one entry's text and URL fields, a thumbnail bitmap with its request
 * and failure flags, a sequence number and a timestamp.
 */
package fan.app.hungry.shark.free.android.model;

import android.graphics.Bitmap;

public final class Record {
	public String title = "*";
	public String description = "*";
	public String link = "*";
	public String author = "*";	
	public String source = "*";
	public String articleUrl = "*";
	public String imageUrl = "*";	
	public Bitmap thumbnail = null;

	public boolean thumbnailFailed = false;
	
	public boolean thumbnailRequested = false;
	
	public long sequence = -98;	
	
	public long timestamp;
}
