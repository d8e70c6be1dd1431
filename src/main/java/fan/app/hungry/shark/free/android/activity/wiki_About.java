/*
 * Shows the about screen. onCreate inflates the layout, looks up the text and image views, and
 * fills the text from a string resource with the version number and app name put in. The base
 * activity's hooks say that this screen runs no services, needs sync, and takes its title from the
 * site mode. They also expose the images as the tracked views.
 */
package fan.app.hungry.shark.free.android.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import fan.app.hungry.shark.free.android.R;
import fan.app.hungry.shark.free.android.wikiApplication;

public class wiki_About extends _wiki_BonfireActivity {
    ImageView imageFourth;
    ImageView imageFifth;
    ImageView imageFirst;
    ImageView imageSecond;
    ImageView imageThird;
    ImageView imageSeventh;
    TextView aboutTextView;
    ImageView imageSixth;

    @Override
    final boolean shouldRunServices() {
        return false;
    }

    @Override
    final boolean needsSync() {
        return true;
    }

    @Override
    final String getTitleText() {
        // Large-site builds title the screen with the app name rather than the about title.
        if (wikiApplication.isLargeSite) {
            return getString(R.string.app_name);
        }
        return getString(R.string.about_title);
    }

    @Override
    public void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        setContentView(R.layout.about);
        this.aboutTextView = (TextView) findViewById(R.id.about_text);
        this.imageFirst = (ImageView) findViewById(R.id.about_image_first);
        this.imageSecond = (ImageView) findViewById(R.id.about_image_second);
        this.imageThird = (ImageView) findViewById(R.id.about_image_third);
        this.imageFourth = (ImageView) findViewById(R.id.about_image_fourth);
        this.imageSixth = (ImageView) findViewById(R.id.about_image_sixth);
        this.imageSeventh = (ImageView) findViewById(R.id.about_image_seventh);
        // Version code 123 is shown as "1.23"
        int i = wikiApplication.versionCode / 100;
        // The remainder is zero-padded, so version code 105 becomes "1.05" rather than "1.5",
        // while 1234 becomes "12.34".
        int i2 = wikiApplication.versionCode % 100;
        // The resource text carries the placeholders X.XX and xyxyxy, which are replaced by the
        // version string and the app name.
        String replace = getString(R.string.about_text).replace("X.XX", i + "." + (i2 < 10 ? "0" : "") + i2).replace("xyxyxy", getString(R.string.app_name));
        // The default contact in the text is kept unless the build is a large site and a support
        // contact is configured, in which case it is swapped in.
        if (wikiApplication.isLargeSite && wikiApplication.supportAddress != null) {
            replace = replace.replace("support@company.example", wikiApplication.supportAddress);
        }
        this.aboutTextView.setText(replace);
    }

    @Override
    public final int getLayoutResId() {
        return R.layout.about;
    }

    @Override
    final View[] getTrackedViews() {
        return new View[]{this.imageFirst, this.imageSecond, this.imageThird, this.imageFourth, this.imageFifth, this.imageSixth, this.imageSeventh};
    }
}
