package fan.app.hungry.shark.free.android.util;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;

/**
 * Bitmap helpers.
 */
public final class BitmapUtil {
	private BitmapUtil() { }

	// Wraps the bitmap in a drawable sized for the given resources' density.
	public static Drawable bitmapToDrawable(Resources res, Bitmap bitmap) {
		return new BitmapDrawable(res, bitmap);
	}
}
