/*
 * Runs the app's start as a user sees it. It starts the test server, opens the login screen, signs
 * in, then builds whichever home screen the login starts. It checks that the login unpacked the
 * app's archive and closed it, and it prints a text dump of each screen. Both screens are dumped
 * through show(), which walks the view tree.
 */
package com.fenlerix.jhoa.mobile;

import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.android.yawei.jhoa.mobile.JhoaLoginActivity;
import com.android.yawei.jhoa.utils.FileUtils;
import com.android.yawei.jhoa.utils.SpUtils;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * The start as a user sees it: the stand-in server, the launcher, sign-in, the home screen of the
 * chosen UI style; prints what each screen shows. README: mvn -B test -Dtest=StartAppTest
 */
@RunWith(RobolectricTestRunner.class)
public class StartAppTest {
    @After
    public void tearDown() {
        TestServer.stop();
    }

    /**
     * Recursively dumps the visible text of a view tree. An invisible view is skipped together
     * with all of its children. EditText is tested first because it is also a TextView: it prints
     * as "[hint: text]", and other non-empty TextViews print with " | ".
     */
    static String show(View v) {
        StringBuilder b = new StringBuilder();
        if (v.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (v instanceof EditText) {
            b.append('[').append(((EditText) v).getHint()).append(": ").append(((EditText) v).getText()).append("] ");
        } else if (v instanceof TextView && ((TextView) v).getText().length() > 0) {
            b.append(((TextView) v).getText()).append(" | ");
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                b.append(show(((ViewGroup) v).getChildAt(i)));
            }
        }
        return b.toString();
    }

    @Test
    public void startSignInAndShowTheHome() throws Exception {
        TestServer.start();
        // Marks phone verification as done, so the login goes straight to the home screen.
        SpUtils.setBoolean(TestServer.app(), "yanzheng", true);
        // Set before the login screen is built, because setup() runs its creation and that reads
        // the setting.
        SpUtils.setString(TestServer.app(), "jiemian", "0");
        JhoaLoginActivity login = Robolectric.buildActivity(JhoaLoginActivity.class).setup().get();
        // The login screen's startup unpacks the app's files, and this picture is one of them.
        assertTrue(new File(FileUtils.GetSDPath() + "jhoaMobile/Picture/uistyle3.png").exists());
        String zip = new File(login.getCacheDir(), "jhoamobile.zip").getCanonicalPath();
        // Each entry in /proc/self/fd is an open descriptor of this process. If none resolves to
        // the zip's canonical path, the unpacked archive was closed.
        for (File fd : new File("/proc/self/fd").listFiles()) { // the unpacked archive is closed
            assertNotEquals(zip, fd.getCanonicalPath());
        }
        ((EditText) login.findViewById(R.id.loginName)).setText("zhangsan");
        ((EditText) login.findViewById(R.id.loginPassword)).setText("123456");
        System.out.println("登录: " + show(login.getWindow().getDecorView()));
        login.findViewById(R.id.butLogin).performClick();
        // peek leaves the started intent in the queue, so the getNextStartedActivity call after it
        // can take it.
        TestServer.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null);
        Intent intent = shadowOf(login).getNextStartedActivity();
        // The home class is taken from the intent's component, so the test builds whichever home
        // screen the style setting made the login choose.
        Activity home = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName())
                .asSubclass(Activity.class), intent).setup().get();
        // The home loads its data asynchronously, so the wait lasts until the to-do label appears
        // in the dump.
        TestServer.waitFor(() -> show(home.getWindow().getDecorView()).contains("待办"));
        System.out.println("首页: " + show(home.getWindow().getDecorView()));
    }
}
