/*
 * Plain holder for one result: a title, two URLs, two bitmaps and a load state, tied to the
 * GalleryAdapter passed in. The constructor starts both bitmaps as null and loadState at 0.
 */
package fan.app.hungry.shark.free.android.adapter;

import android.graphics.Bitmap;

public final class ResultItem {
    public Bitmap bitmap;
    public int loadState;
    public String thumbUrl;
    public String title;
    public String url;
    public Bitmap thumbnail;
    final GalleryAdapter source;
    
    public ResultItem(GalleryAdapter adapter, String title, String thumbUrl, String url) {
        this.source = adapter;
        this.thumbnail = null;
        this.bitmap = null;
        this.loadState = 0;
        this.title = title;
        this.thumbUrl = thumbUrl;
        this.url = url;
    }
}
