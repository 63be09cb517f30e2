package com.fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;

import android.app.Application;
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
        assertEquals(app.getString(R.string.app_name), app.getString(com.gxz.R.string.app_name));
        assertEquals("com.fenlerix.jhoa.mobile", app.getPackageName());
    }
}
