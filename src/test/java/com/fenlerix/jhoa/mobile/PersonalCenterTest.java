/*
 * Robolectric tests that drive the personal-centre screens against a TestServer, which each test
 * starts and signs into beforehand and stops afterwards. Small helpers build an activity through
 * its full lifecycle, click a view by id and wait for a given toast text. The tests check four
 * things: each list position launches the expected screen, a chosen setting survives in SpUtils
 * preferences or on the server, and a failing action leaves state unchanged and shows a toast. The
 * to-do order test also checks the main screen's list against paging the web service directly.
 */
package com.fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Build;
import android.util.TypedValue;
import android.view.View;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.TextView;

import com.android.fenlerix.jhoa.dialog.SelectVPNDialog;
import com.android.fenlerix.jhoa.mobile.MainActivity;
import com.android.fenlerix.jhoa.mobile.PersonaSettingActivity;
import com.android.fenlerix.jhoa.mobile.UIStyleActivity;
import com.android.yawei.jhoa.bean.UserLog;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.mobile.AboutActivity;
import com.android.yawei.jhoa.mobile.DbjEmailSorpActivity;
import com.android.yawei.jhoa.mobile.FeekbackActivity;
import com.android.yawei.jhoa.mobile.LoginLogActivity;
import com.android.yawei.jhoa.mobile.ModifyPasswordActivity;
import com.android.yawei.jhoa.mobile.MyPersonalCenterActivity;
import com.android.yawei.jhoa.mobile.PortraitOrLandscapeActivity;
import com.android.yawei.jhoa.mobile.PushMessageActivity;
import com.android.yawei.jhoa.mobile.VersonInfoActivity;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.SpUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PersonalCenterTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.signIn("zhangsan", "123456");
        // Drops intents queued while starting and signing in, so each test's started-activity
        // checks begin from an empty queue.
        shadowOf(TestServer.app()).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /**
     * setup() drives the activity through create, start and resume, so views are inflated and any
     * load started on open is already running when the instance is returned.
     */
    private static <T extends Activity> T open(Class<T> screen) {
        return Robolectric.buildActivity(screen).setup().get();
    }

    /**
     * Same as above but with a given intent, used to replay the intent a screen starts in order to
     * reload itself.
     */
    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    private static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    private static RadioButton radio(Activity a, int id) {
        return (RadioButton) a.findViewById(id);
    }

    /**
     * Waits on TestServer until the most recent toast has exactly this text; an older toast with
     * the same text no longer counts once a newer one has been shown.
     */
    private static void toast(String text) {
        TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void personalCentreOpensEachSettingsScreen() {
        // Order matters: position i of the list must launch screens.get(i), and the size must
        // equal the list's item count, so adding or moving a menu item means editing this list
        // too.
        List<Class<?>> screens = Arrays.asList(ModifyPasswordActivity.class, LoginLogActivity.class, DbjEmailSorpActivity.class,
                PushMessageActivity.class, PortraitOrLandscapeActivity.class, PersonaSettingActivity.class, UIStyleActivity.class,
                FeekbackActivity.class, AboutActivity.class, VersonInfoActivity.class, SelectVPNDialog.class);
        MyPersonalCenterActivity centre = open(MyPersonalCenterActivity.class);
        AbsListView list = (AbsListView) centre.findViewById(R.id.personalcenter_list);
        assertEquals(screens.size(), list.getCount());
        for (int i = 0; i < screens.size(); i++) {
            // Position and id are both i; each click queues one intent, and getNextStartedActivity
            // removes it, so the next iteration sees only the next click's intent.
            list.performItemClick(null, i, i);
            assertEquals(screens.get(i).getName(), shadowOf(centre).getNextStartedActivity().getComponent().getClassName());
        }
    }

    @Test
    public void chosenThemeColourIsStoredAndApplied() {
        // Picking grid position 2 must finish this screen and start a reload intent; opening that
        // intent should give a theme whose colorPrimary is the firebrick colour.
        PersonaSettingActivity settings = open(PersonaSettingActivity.class);
        ((AbsListView) settings.findViewById(R.id.gridview)).performItemClick(null, 2, 2);
        Intent reload = shadowOf(settings).getNextStartedActivity();
        assertTrue(settings.isFinishing());
        TypedValue primary = new TypedValue();
        // resolveAttribute with resolveRefs true follows the attribute to its final colour value,
        // which lands in primary.data.
        open(PersonaSettingActivity.class, reload).getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
        assertEquals(TestServer.app().getResources().getColor(R.color.firebrick), primary.data);
    }

    @Test
    public void orientationUiStyleAndGatewayChoicesAreStored() {
        Context app = TestServer.app();
        PortraitOrLandscapeActivity orientation = open(PortraitOrLandscapeActivity.class);
        click(orientation, R.id.radiobutton2);
        // The default of 1 differs from the expected 0, so a missing key cannot pass the check.
        assertEquals(0, SpUtils.getInteger(app, "portrait", 1));
        UIStyleActivity style = open(UIStyleActivity.class);
        ((AbsListView) style.findViewById(R.id.gird)).performItemClick(null, 2, 2);
        // The UI style is stored as a string ("2" for grid position 2), not as an int.
        assertEquals("2", SpUtils.getString(app, "jiemian", ""));
        SelectVPNDialog gateway = open(SelectVPNDialog.class);
        click(gateway, R.id.radiobutton3);
        assertEquals("203.0.113.3", SpUtils.getString(app, Constants.LOGINSEL, ""));
        assertTrue(gateway.isFinishing());
        // A freshly opened dialog must read the stored gateway back and check the same radio
        // button.
        assertTrue(radio(open(SelectVPNDialog.class), R.id.radiobutton3).isChecked());
    }

    @Test
    public void passwordChangeRefusesAWrongOldPasswordAndTheNewOneSignsIn() {
        ModifyPasswordActivity screen = open(ModifyPasswordActivity.class);
        ((EditText) screen.findViewById(R.id.newPassword)).setText("654321");
        ((EditText) screen.findViewById(R.id.affirmPassword)).setText("654321");
        ((EditText) screen.findViewById(R.id.currentPassword)).setText("000000");
        click(screen, R.id.lin_send);
        // The wrong current password must give the failure toast and leave the screen open so the
        // user can retry.
        toast("修改失败");
        assertFalse(screen.isFinishing());
        ((EditText) screen.findViewById(R.id.currentPassword)).setText("123456");
        click(screen, R.id.lin_send);
        toast("修改成功");
        assertTrue(screen.isFinishing());
        // Clearing the login flag makes the next signIn a real sign-in; succeeding with the new
        // password is what proves the server stored the change.
        Constants.isLogin = false;
        TestServer.signIn("zhangsan", "654321");
    }

    @Test
    public void loginHistoryListsTheSignInsNewestFirst() {
        LoginLogActivity log = open(LoginLogActivity.class);
        AbsListView list = (AbsListView) log.findViewById(R.id.Log_list);
        // The log is filled asynchronously, so the count is only read after an adapter exists.
        TestServer.waitFor(() -> list.getAdapter() != null);
        assertEquals(3, list.getCount());
        UserLog newest = (UserLog) list.getAdapter().getItem(0);
        // Item 0 is the newest entry, and it must be this device's own sign-in with a successful
        // result.
        assertEquals(Constants.mobileName, newest.getDevicename());
        assertEquals("成功", newest.getResult());
    }

    @Test
    public void todoOrderIsReadAndSet() {
        DbjEmailSorpActivity order = open(DbjEmailSorpActivity.class);
        // radiobutton1 being checked marks the order loaded from the server on open.
        TestServer.waitFor(() -> radio(order, R.id.radiobutton1).isChecked());
        click(order, R.id.radiobutton3);
        click(order, R.id.Linsave);
        toast("设置成功");
        DbjEmailSorpActivity again = open(DbjEmailSorpActivity.class);
        TestServer.waitFor(() -> radio(again, R.id.radiobutton3).isChecked());

        // After a fresh sign-in, the main screen's to-do titles must come out in the saved order.
        Constants.isLogin = false;
        TestServer.signIn("zhangsan", "123456");
        ListView list = ToDoGroupTest.currentList(Robolectric.buildActivity(MainActivity.class).setup().get());
        List<String> shown = new ArrayList<>();
        for (int i = 0; i < ToDoGroupTest.rows(list); i++) shown.add(ToDoGroupTest.title(list, i));
        assertEquals(List.of("关于2024年度预算编制工作的请示", "关于做好春季防火工作的通知", "关于召开安全生产工作会议的通知",
                "关于报送一季度统计数据的函", "关于购置办公设备的签报", "周五例会材料请提前准备"), shown);
        List<String> paged = new ArrayList<>();
        // One-element array so the lambda can read the split value updated at the end of each
        // page.
        String[] split = {""};
        // Pages of two rows are requested until the server answers "<root />", which means no rows
        // are left.
        for (String page; !(page = ToDoGroupTest.server(cb -> WebServiceNetworkAccess.getNewestToDealList("2", split[0],
                FlowDocumentsTest.ZHANGSAN, "0", "", "0", "0", cb))).equals("<root />");) {
            // Captures each row's title and senddate; the last row's senddate becomes the split
            // for the next request.
            Matcher row = Pattern.compile("title=\"([^\"]*)\"[^>]*senddate=\"([^\"]*)\"").matcher(page);
            while (row.find()) {
                paged.add(row.group(1));
                split[0] = row.group(2);
            }
        }
        assertEquals(shown, paged);
    }

    @Test
    public void pushSwitchIsStoredOnTheServerAndAFailedSaveFallsBack() {
        PushMessageActivity push = open(PushMessageActivity.class);
        // radiobutton1 checked is the state loaded from the server when the screen opens.
        TestServer.waitFor(() -> radio(push, R.id.radiobutton1).isChecked());
        click(push, R.id.radiobutton2);
        toast("设置成功");
        PushMessageActivity again = open(PushMessageActivity.class);
        TestServer.waitFor(() -> radio(again, R.id.radiobutton2).isChecked());
        // With the server stopped, the save fails, and the radio group must return to the last
        // stored choice, radiobutton2.
        TestServer.stop();
        click(again, R.id.radiobutton1);
        toast("设置失败");
        assertTrue(radio(again, R.id.radiobutton2).isChecked());
    }

    @Test
    public void feedbackIsSentAndAnEmptyOneIsNot() {
        FeekbackActivity feedback = open(FeekbackActivity.class);
        click(feedback, R.id.LinSend);
        // The empty-content check runs before any request, so the toast is asserted right away
        // without waiting.
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        ((EditText) feedback.findViewById(R.id.feedback_content)).setText("列表加载有点慢");
        click(feedback, R.id.LinSend);
        toast("提交成功");
        assertTrue(feedback.isFinishing());
    }

    @Test
    public void aboutShowsTheDevice() {
        AboutActivity about = open(AboutActivity.class);
        assertEquals("设备品牌：" + Build.BRAND, ((TextView) about.findViewById(R.id.device_msg1)).getText().toString());
        assertEquals("设备型号：" + Build.MODEL, ((TextView) about.findViewById(R.id.device_msg2)).getText().toString());
    }

    @Test
    public void versionCheckFindsTheServersVersionAndDownloadsTheUpdate() {
        VersonInfoActivity screen = open(VersonInfoActivity.class);
        TextView latest = (TextView) screen.findViewById(R.id.newVersion);
        // The latest version string comes from the server, so it is waited for; the update button
        // is expected to be shown once it differs.
        TestServer.waitFor(() -> "1.0.5".equals(latest.getText().toString()));
        assertEquals(View.VISIBLE, screen.findViewById(R.id.butGx).getVisibility());
        click(screen, R.id.butGx);
        TestServer.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        // Confirming the dialog starts the download, which ends with an install intent for the APK
        // MIME type.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> shadowOf(screen).peekNextStartedActivity() != null);
        Intent install = shadowOf(screen).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        File apk = new File(install.getData().getPath());
        // The downloaded file must be exactly as long as the length in the first version entry,
        // and a download notification must be posted under downNotiID.
        assertEquals(Long.parseLong(VersonInfoActivity.versionInfo.get(0).getLength()), apk.length());
        NotificationManager nm = (NotificationManager) screen.getSystemService(Context.NOTIFICATION_SERVICE);
        assertNotNull(shadowOf(nm).getNotification(VersonInfoActivity.downNotiID));
    }

    @Test
    public void offlineUpdateTapReportsTheNetworkAndClosesItsDialog() {
        ConnectivityManager cm = (ConnectivityManager) TestServer.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // Marks the default network as inactive, so the update tap meets no connection.
        shadowOf(cm).setDefaultNetworkActive(false);
        VersonInfoActivity screen = open(VersonInfoActivity.class);
        click(screen, R.id.butGx);
        toast("网络异常");
        // No confirmation dialog may appear, and whatever dialog was shown last must already be
        // dismissed.
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
    }
}
