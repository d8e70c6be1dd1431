/*
 * Starts whatever activity the package manager's launch intent names, runs it visible, and
 * collects the text of every visible view in a depth-first walk. It prints those texts, lays the
 * window's root view out at a fixed size, draws it into a bitmap and writes it as a PNG to the
 * path in the "screenshot" system property or target/main-menu.png. It passes only if more than
 * three non-empty texts were found.
 */
package fan.app.hungry.shark.free.android;

import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

/** The README's start: launches the manifest's launcher screen, prints its texts and writes a PNG of it. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest extends AppTest {

	@Test
	public void launcherShowsTheMainMenu() throws Exception {
		Context context = RuntimeEnvironment.getApplication();
		Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
		// The class named in the launch intent must be an Activity, or asSubclass throws.
		Class<? extends Activity> screen = Class.forName(launch.getComponent().getClassName()).asSubclass(Activity.class);
		Activity activity = Robolectric.buildActivity(screen, launch).setup().visible().get();
		waitFor(() -> true);

		List<String> texts = new ArrayList<String>();
		View root = activity.getWindow().getDecorView();
		collectTexts(root, texts);
		System.out.println("Screen " + screen.getSimpleName() + " shows:");
		for (String text : texts) {
			System.out.println("  " + text);
		}
		// A root not yet laid out may report zero size, so at least 320 by 480 is used.
		int width = Math.max(root.getWidth(), 320), height = Math.max(root.getHeight(), 480);
		// Measuring and laying out exactly at that size gives every view a size before drawing.
		root.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		root.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File(System.getProperty("screenshot", "target/main-menu.png"));
		// Creates the target folder if needed so the stream can open.
		png.getParentFile().mkdirs();
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("PNG of the screen: " + png.getAbsolutePath());
		assertTrue(texts.size() > 3);
	}

	/**
	 * Any view not VISIBLE is skipped with its whole subtree, so hidden texts are not counted.
	 */
	private static void collectTexts(View view, List<String> texts) {
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
			texts.add(((TextView) view).getText().toString());
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				collectTexts(((ViewGroup) view).getChildAt(i), texts);
			}
		}
	}
}
