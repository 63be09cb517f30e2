/*
 * Signs in through JhoaLoginActivity against TestServer, with the server and a new login screen
 * set up before each test. submit() fills both fields and presses login. Tests check the profile
 * values stored in SpUtils, which home opens for the stored "yanzheng" and "jiemian" preferences,
 * the detour through MobileCheckActivity for an unverified account, and that empty or wrong
 * credentials leave no sign-in behind.
 */
package com.fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.android.yawei.jhoa.mobile.JhoaLoginActivity;
import com.android.yawei.jhoa.mobile.MobileCheckActivity;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.SpUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private JhoaLoginActivity login;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        login = Robolectric.buildActivity(JhoaLoginActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    private void submit(String name, String password) {
        ((EditText) login.findViewById(R.id.loginName)).setText(name);
        ((EditText) login.findViewById(R.id.loginPassword)).setText(password);
        login.findViewById(R.id.butLogin).performClick();
    }

    @Test
    public void signInStoresTheUserAndOpensTheHomeOfTheChosenStyle() {
        // A verified phone and layout "1" are stored first; with these the expected home is
        // MainActivityV4, named by string.
        SpUtils.setBoolean(login, "yanzheng", true);
        SpUtils.setString(login, "jiemian", "1");
        submit("zhangsan", "123456");
        // Sign-in finishes asynchronously, and the static Constants.isLogin is the flag the wait
        // watches.
        TestServer.waitFor(() -> Constants.isLogin);
        assertEquals("7c9e6679-7425-40de-944b-e07fc1f90ae7", SpUtils.getString(login, "cutoveradGuid", ""));
        assertEquals("张三", SpUtils.getString(login, "cutoverdisplayName", ""));
        assertEquals("00010000000000000001", SpUtils.getString(login, "cutoverexchangeId", ""));
        assertTrue(Constants.WEB_SERVICE_URL.contains(":" + TestServer.server.port() + "/"));
        Intent home = shadowOf(login).getNextStartedActivity();
        assertEquals("com.android.yawei.jhoa.mobile.MainActivityV4", home.getComponent().getClassName());
        assertTrue(login.isFinishing());
    }

    @Test
    public void firstSignInAsksForPhoneVerificationThenOpensTheTabbedHome() {
        // No verification flag is stored for this run, so login starts MobileCheckActivity for a
        // result rather than a home.
        submit("lisi", "123456");
        TestServer.waitFor(() -> Constants.isLogin);
        assertEquals(MobileCheckActivity.class.getName(),
                shadowOf(login).getNextStartedActivityForResult().intent.getComponent().getClassName());
        SpUtils.setBoolean(login, "yanzheng", true);
        // Mimics a finished verification: the flag is set first, then a result with code 0 and no
        // data is delivered, after which the tabbed MainActivity starts.
        shadowOf(login).receiveResult(new Intent(login, MobileCheckActivity.class), 0, null);
        assertEquals("com.android.fenlerix.jhoa.mobile.MainActivity",
                shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void emptyFieldOrWrongPasswordStaysOnTheScreen() {
        submit("zhangsan", "");
        // Checked without waiting: an empty field is refused before any reply is needed.
        assertEquals("请输入用户名和密码", ShadowToast.getTextOfLatestToast());
        submit("zhangsan", "bad");
        // A wrong password needs the server's answer, so this waits for the toast. Afterwards
        // nothing has started and no guid is stored.
        TestServer.waitFor(() -> "用户名或密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(Constants.isLogin);
        assertNull(shadowOf(login).getNextStartedActivity());
        assertEquals("", SpUtils.getString(login, "cutoveradGuid", ""));
    }
}
