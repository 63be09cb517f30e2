/*
 * Checks under Robolectric that the app's built resources load. The runtime must report SDK level
 * 35, and two R classes must resolve app_name to the same string. The package name must match, and
 * selected drawables must draw in their expected colours, judged by the pixel at each bitmap's
 * centre.
 */
package com.fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;

import android.app.Application;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The build's resources reach Robolectric: aapt's R ids resolve to the app's own values. */
@RunWith(RobolectricTestRunner.class)
public class BuildTest {
    @Test
    public void resourcesOfTheAppResolve() {
        Application app = RuntimeEnvironment.getApplication();
        assertEquals(35, Build.VERSION.SDK_INT);
        // The two R classes are compared by the text they resolve to, so both ids must point at
        // one app_name value.
        assertEquals(app.getString(R.string.app_name), app.getString(com.gxz.R.string.app_name));
        assertEquals("com.fenlerix.jhoa.mobile", app.getPackageName());
    }

    /**
     * Casts without checking, so a drawable that is not a BitmapDrawable throws
     * ClassCastException. For a 100x100 bitmap the sample is pixel (50, 50), which keeps edge
     * anti-aliasing out of the result.
     */
    private static int centre(Drawable d) {
        Bitmap b = ((BitmapDrawable) d).getBitmap();
        return b.getPixel(b.getWidth() / 2, b.getHeight() / 2);
    }

    /** Home tiles, banner pages, page dots and the radio button's two states are images in their own colours. */
    @Test
    public void artTheCodeShowsIsImagesInItsColours() {
        Resources res = RuntimeEnvironment.getApplication().getResources();
        // Each row pairs a drawable id with the ARGB colour expected at its centre. Both sides are
        // compared as hex strings, so a mismatch prints readable colours.
        int[][] art = {{R.drawable.ic_daiban, 0xFFE53935}, {R.drawable.ic_yiban, 0xFF43A047}, {R.drawable.mainpager3, 0xFFFB8C00},
                {R.drawable.logodot1, 0xFFBDBDBD}, {R.drawable.logodot2, 0xFF1E88E5}};
        for (int[] a : art) {
            assertEquals(Integer.toHexString(a[1]), Integer.toHexString(centre(res.getDrawable(a[0]))));
        }
        StateListDrawable radio = (StateListDrawable) res.getDrawable(R.drawable.radiobutton);
        radio.setState(new int[] {android.R.attr.state_checked});
        assertEquals("ff1e88e5", Integer.toHexString(centre(radio.getCurrent())));
        // An empty state array selects the unchecked entry, which is expected to be opaque white.
        radio.setState(new int[0]);
        assertEquals("ffffffff", Integer.toHexString(centre(radio.getCurrent())));
    }
}
