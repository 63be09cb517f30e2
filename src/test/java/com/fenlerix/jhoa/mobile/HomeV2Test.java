/*
 * Drives MainActivityV2, the home whose module groups come from TestServer, the way a user does.
 * Before each test the server starts and an account signs in; after it the server stops. groups()
 * builds the home on first use and waits until its group list has loaded. tap() searches every
 * group's grid for a module by enName, and open() clicks it and returns only the intent that click
 * started. Tests cover group names and badges, the screen and extras each module type starts,
 * module URL parsing, logout, and phone verification through a wrapped MobileCheckActivity
 * handler.
 */
package com.fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yawei.cordova.webview.CordovaWebview;
import com.android.yawei.jhoa.bean.AppOptionBean;
import com.android.yawei.jhoa.mobile.AllFlowFileActivity;
import com.android.yawei.jhoa.mobile.DBJActivity;
import com.android.yawei.jhoa.mobile.MainActivityV2;
import com.android.yawei.jhoa.mobile.MobileCheckActivity;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.FileUtils;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.webview.LoadHtmlWebview;
import com.android.yawei.jhoa.webview.LoadInternetWebView;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The server-module home (MainActivityV2), its module types, logout, phone verification and the web module bridge. */
@RunWith(RobolectricTestRunner.class)
public class HomeV2Test {
    /**
     * Null until groups() first runs; JUnit makes a new instance for each test, so each test
     * builds its own home.
     */
    private MainActivityV2 home;
    private String base;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.signIn("zhangsan", "123456");
        // Built after start() so it carries the port the server is on; the tests compare expected
        // URLs against it.
        base = "http://127.0.0.1:" + TestServer.server.port();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    private ListAdapter groups() {
        if (home == null) {
            home = Robolectric.buildActivity(MainActivityV2.class).setup().get();
        }
        ListAdapter groups = ((ListView) home.findViewById(R.id.moreList)).getAdapter();
        // The adapter fills only after the server replies, so without this wait the count is 0 and
        // tap() finds no module.
        TestServer.waitFor(() -> groups.getCount() > 0);
        return groups;
    }

    /** Taps the module with this enName as a user does; returns its grid cell (badge) view. */
    private View tap(String enName, boolean click) {
        ListAdapter groups = groups();
        ListView list = (ListView) home.findViewById(R.id.moreList);
        for (int g = 0; g < groups.getCount(); g++) {
            // Each group row is inflated afresh with a null convertView and its inner grid read,
            // so the search sees the adapter's current data.
            GridView grid = (GridView) groups.getView(g, null, list).findViewById(R.id.group_grid);
            for (int i = 0; i < grid.getCount(); i++) {
                if (enName.equals(((AppOptionBean) grid.getItemAtPosition(i)).getEnName())) {
                    if (click) {
                        grid.performItemClick(null, i, i);
                    }
                    // A freshly inflated cell, so badge text and visibility read from it match the
                    // data at the moment of the call.
                    return grid.getAdapter().getView(i, null, grid);
                }
            }
        }
        throw new AssertionError("no module " + enName);
    }

    Intent open(String enName) {
        // Tapping once without a click makes sure the home exists and has loaded before the
        // started activities are cleared. The intent returned is then only the one this click
        // started, or null when nothing started.
        tap(enName, false);
        shadowOf(home).clearNextStartedActivities();
        tap(enName, true);
        return shadowOf(home).getNextStartedActivity();
    }

    @Test
    public void homeListsTheServersModuleGroupsWithTheirCounts() {
        ListAdapter groups = groups();
        assertEquals(2, groups.getCount());
        TextView group = (TextView) groups.getView(1, null, null).findViewById(R.id.group_name);
        assertEquals("办公应用", group.getText().toString());
        // The badge can still be hidden after the groups appear, so the wait re-inflates the
        // daiban cell until its count shows.
        TestServer.waitFor(() -> ((TextView) tap("daiban", false).findViewById(R.id.option_count)).getVisibility() == View.VISIBLE);
        View daiban = tap("daiban", false);
        assertEquals("待办", ((TextView) daiban.findViewById(R.id.option_name)).getText().toString());
        assertEquals("6", ((TextView) daiban.findViewById(R.id.option_count)).getText().toString());
    }

    @Test
    public void aModuleOpensTheScreenOfItsType() throws Exception {
        // A web module gets the server base plus its path as loadurl, and sign "0".
        Intent web = open("notice");
        assertEquals(LoadHtmlWebview.class.getName(), web.getComponent().getClassName());
        assertEquals(base + "/web/notice.html", web.getStringExtra("loadurl"));
        assertEquals("0", web.getStringExtra("sign"));

        Intent local = open("qingjia");
        // A local page opens in CordovaWebview from the html folder on the SD path. Its extras
        // carry the server's /mams/ root and a JSON parameter string.
        assertEquals(CordovaWebview.class.getName(), local.getComponent().getClassName());
        assertEquals("file://" + FileUtils.GetSDPath() + "jhoamobile/html/leave.html", local.getStringExtra("loadurl"));
        assertEquals("http://127.0.0.1:" + TestServer.server.port() + "/mams/", local.getStringExtra("murl"));
        assertEquals("{\"type\":\"1\",\"from\":\"app\"}", local.getStringExtra("parameter"));

        Intent screen = open("jijian");
        assertEquals(DBJActivity.class.getName(), screen.getComponent().getClassName());
        assertEquals("急件", screen.getStringExtra("fromType"));
        assertEquals("3", screen.getStringExtra("sign"));
        assertEquals(AllFlowFileActivity.class.getName(), open("gongwen").getComponent().getClassName());

        assertNull(open("calculator"));// another app that is not installed: nothing opens
        ComponentName calc = new ComponentName("com.android.calculator2", "com.android.calculator2.Calculator");
        // Once an activity with a MAIN/LAUNCHER filter exists under that package, the module
        // resolves to exactly that component.
        shadowOf(home.getPackageManager()).addActivityIfNotPresent(calc);
        IntentFilter main = new IntentFilter(Intent.ACTION_MAIN);
        main.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(home.getPackageManager()).addIntentFilterForActivity(calc, main);
        assertEquals(calc, open("calculator").getComponent());
    }

    @Test
    public void aModuleParameterKeepsAllAfterItsFirstEqualsSign() {
        groups();
        AppOptionBean page = new AppOptionBean();
        page.setModuletype("3");
        // The URL is a class name, a bar, then key=value pairs split on semicolons. Each pair
        // splits at its first '=' only, so "loadurl=…/flow.html?user=…" keeps "user=…" in the
        // value, and "title=" gives an empty string.
        page.setModuleurl(LoadInternetWebView.class.getName() + "|loadurl=" + base + "/web/flow.html?user=zhangsan;title=");
        shadowOf(home).clearNextStartedActivities();
        // Called directly because this bean is not in any grid; groups() above only makes sure the
        // home exists.
        home.OnClickGridItem(page);
        Intent web = shadowOf(home).getNextStartedActivity();
        assertEquals(base + "/web/flow.html?user=zhangsan", web.getStringExtra("loadurl"));
        assertEquals("", web.getStringExtra("title"));
    }

    @Test
    public void logoutAsksThenLeaves() {
        groups();
        home.findViewById(R.id.logout).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main-looper work queued by the confirmation before the finishing and sign-out
        // checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(home.isFinishing());
        assertFalse(Constants.isLogin);
    }

    /** Opens phone verification with the number typed; replies reported to its handler are collected. */
    private MobileCheckActivity verification(List<String> replies) {
        // Cleared so the screen starts unverified; the success test expects it true at the end.
        SpUtils.setBoolean(TestServer.app(), "yanzheng", false);
        MobileCheckActivity check = Robolectric.buildActivity(MobileCheckActivity.class).setup().get();
        ((EditText) check.findViewById(R.id.telnum)).setText("13800000001");
        final Handler own = check.handler;
        // Swaps the public handler, after setup, for one that records "what:obj" and then hands
        // the message to the original, so the screen still reacts. Only messages sent through the
        // field after this are recorded.
        check.handler = new Handler(Looper.getMainLooper()) {
            @Override
            public void handleMessage(Message msg) {
                replies.add(msg.what + ":" + msg.obj);
                own.handleMessage(msg);
            }
        };
        return check;
    }

    @Test
    public void theCodeFromTheServerVerifiesThePhone() {
        List<String> replies = new ArrayList<>();
        MobileCheckActivity check = verification(replies);
        check.findViewById(R.id.butCheck).performClick();
        TestServer.waitFor(() -> replies.size() == 1);
        // Pulls the six digits inside registercode out of the reply. (?s) lets .* span line
        // breaks; with no tag, replaceAll returns the whole reply and the length check fails.
        String code = replies.get(0).replaceAll("(?s).*<registercode>(\\d{6})</registercode>.*", "$1");
        assertTrue(replies.get(0), replies.get(0).startsWith("2:<root>") && code.length() == 6);
        ((EditText) check.findViewById(R.id.editcode)).setText(code);
        check.findViewById(R.id.send).performClick();
        TestServer.waitFor(check::isFinishing);
        assertTrue(SpUtils.getBoolean(check, "yanzheng", false));
    }

    @Test
    public void aWrongCodeOrNoServerDoesNotVerify() {
        List<String> replies = new ArrayList<>();
        MobileCheckActivity check = verification(replies);
        ((EditText) check.findViewById(R.id.editcode)).setText("1234567");
        check.findViewById(R.id.send).performClick();
        TestServer.waitFor(() -> "提交信息失败".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(check.isFinishing());
        assertFalse(SpUtils.getBoolean(check, "yanzheng", false));
        // With the server stopped, asking for a code fails with its own toast; tearDown then calls
        // stop() a second time.
        TestServer.stop();
        check.findViewById(R.id.butCheck).performClick();
        TestServer.waitFor(() -> "发送验证码失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
