package com.fenlerix.jhoa.mobile;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;
import android.widget.EditText;

import com.android.yawei.jhoa.mobile.JhoaLoginActivity;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.SpUtils;

import java.util.function.BooleanSupplier;

import officeserver.OfficeServer;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Test support: the stand-in server in-process on a free port, and sign-in through the app's own login screen. */
public final class TestServer {
    public static OfficeServer server;

    private TestServer() {
    }

    /** Starts the stand-in with fresh seeded state and points the app's server setting at it. */
    public static OfficeServer start() throws Exception {
        server = OfficeServer.start(0);
        SpUtils.setString(app(), "server_url", "http://127.0.0.1:" + server.port() + "/mams/WebService/MobileService.asmx");
        return server;
    }

    public static void stop() {
        if (server != null) {
            server.stop();
            server = null;
        }
        Constants.isLogin = false;
    }

    /** Signs in as a user does on JhoaLoginActivity (phone verification marked done); the home it starts is cleared from the started list. */
    public static void signIn(String userName, String password) {
        SpUtils.setBoolean(app(), "yanzheng", true);
        ActivityController<JhoaLoginActivity> login = Robolectric.buildActivity(JhoaLoginActivity.class).setup();
        JhoaLoginActivity activity = login.get();
        ((EditText) activity.findViewById(R.id.loginName)).setText(userName);
        ((EditText) activity.findViewById(R.id.loginPassword)).setText(password);
        activity.findViewById(R.id.butLogin).performClick();
        waitFor(() -> Constants.isLogin);
        login.destroy();
        shadowOf(app()).clearNextStartedActivities();
    }

    /** Idles the main looper (background SOAP threads post to it) until the condition holds; fails after 10 s. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            assertTrue("condition not met within 10 s", System.currentTimeMillis() < end);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new IllegalStateException(e);
            }
        }
    }

    public static Application app() {
        return RuntimeEnvironment.getApplication();
    }
}
