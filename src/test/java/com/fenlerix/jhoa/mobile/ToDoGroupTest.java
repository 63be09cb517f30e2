/*
 * Tests the to-do, notes, favourites and module screens with a signed-in user's data from the test
 * server. Each test signs in first. Each screen it opens is registered so that tearDown can close
 * it before the server stops. Taps on list and grid items are checked through the intent the app
 * starts next, then often followed by building that screen. The server() and titles() helpers call
 * the app's web client directly to read a user's lists after an action.
 */
package com.fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.android.fenlerix.jhoa.mobile.MainActivity;
import com.android.yawei.jhoa.bean.AppOptionBean;
import com.android.yawei.jhoa.bean.Attachment;
import com.android.yawei.jhoa.bean.DBJ;
import com.android.yawei.jhoa.detail.DBJDetailActivity;
import com.android.yawei.jhoa.detail.ViewFileActivity;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.mobile.MainActivityV3;
import com.android.yawei.jhoa.mobile.MainActivityV4;
import com.android.yawei.jhoa.mobile.MoreFunctionActivity;
import com.android.yawei.jhoa.mobile.ReissueActivity;
import com.android.yawei.jhoa.mobile.SDFileListActivity;
import com.android.yawei.jhoa.mobile.ShoucangFolderActivity;
import com.android.yawei.jhoa.mobile.ShoucangListActivity;
import com.android.yawei.jhoa.mobile.WriteEmailActivity;
import com.android.yawei.jhoa.utils.MyApplication;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.android.appframework.controls.TabPageControl;

import java.io.File;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** The to-do and notes group opens with the signed-in user's data from the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ToDoGroupTest {
    /**
     * Shared across helpers and tests; closeAll empties it after each test so controllers do not
     * leak into the next one.
     */
    static final List<ActivityController<?>> opened = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        signIn();
    }

    @After
    public void tearDown() {
        closeAll();
    }

    /** Signs zhangsan in; the screens a test opens are closed by {@link #closeAll}. */
    static void signIn() throws Exception {
        TestServer.start();
        TestServer.signIn("zhangsan", "123456");
        // Drains every started intent left from sign-in, so next() only sees screens the test
        // itself triggers.
        while (shadowOf(TestServer.app()).getNextStartedActivity() != null) {
        }
    }

    static void closeAll() {
        for (ActivityController<?> c : opened) {
            // Each controller goes through pause, stop and destroy in the lifecycle's order before
            // the server is stopped below.
            c.pause().stop().destroy();
        }
        opened.clear();
        TestServer.stop();
    }

    /**
     * Every screen built here is added to opened, so the test's teardown closes it.
     */
    static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c;
    }

    private static <T extends Activity> T open(Class<T> cls, Intent intent) {
        return start(cls, intent).get();
    }

    /**
     * Without a sign extra the home opens on its default tab. The tests pass "3" for drafts, "2"
     * for the outbox and "5" for more apps.
     */
    static MainActivity main(String sign) {
        Intent intent = new Intent(TestServer.app(), MainActivity.class);
        if (sign != null) {
            intent.putExtra("sign", sign);
        }
        return open(MainActivity.class, intent);
    }

    /** The list of the tab that shows, once its first reply arrived. */
    static ListView currentList(MainActivity main) {
        Fragment f = (Fragment) ((TabPageControl) main.findViewById(R.id.mainTabControl)).GetCurrentFragment();
        ListView list = (ListView) f.getView().findViewById(R.id.listView);
        // Waits until the tab's first reply has filled the adapter with at least one real row.
        TestServer.waitFor(() -> list.getAdapter() != null && rows(list) > 0);
        return list;
    }

    static int rows(ListView list) {
        // Footer views are counted by the adapter, so they are subtracted; 7 items with one footer
        // give 6 rows.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    static String title(ListView list, int i) {
        return ((DBJ) list.getAdapter().getItem(i)).getTitle();
    }

    /** The next screen the app starts, once it has started one. */
    static Intent next() {
        Intent[] started = new Intent[1];
        // The assignment inside the condition both stores the intent and removes it from the
        // queue, so the next call sees only later starts.
        TestServer.waitFor(() -> (started[0] = shadowOf(TestServer.app()).getNextStartedActivity()) != null);
        return started[0];
    }

    @Test
    public void tabbedHomeShowsTheToDoListAndAnItemOpensItsDetail() {
        ListView list = currentList(main(null));
        // The seeded to-do list holds six items; the first is drawn in red.
        assertEquals(6, rows(list));
        assertEquals("关于2024年度预算编制工作的请示", title(list, 0));
        TextView first = (TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.dbjtitle);
        assertEquals(Color.RED, first.getCurrentTextColor());

        // Clicking row 2 must start the detail screen, which the test then builds from that intent
        // to check its title.
        list.performItemClick(null, 2, 2);
        Intent detail = next();
        assertEquals(DBJDetailActivity.class.getName(), detail.getComponent().getClassName());
        DBJDetailActivity screen = open(DBJDetailActivity.class, detail);
        assertEquals("关于召开安全生产工作会议的通知", ((TextView) screen.findViewById(R.id.detail_title)).getText().toString());
    }

    @Test
    public void draftAndOutboxTabsListTheUsersNotesAndOpenTheNote() {
        ListView drafts = currentList(main("3"));
        assertEquals(1, rows(drafts));
        assertEquals("下周工作安排（草稿）", title(drafts, 0));
        drafts.performItemClick(null, 0, 0);
        Intent note = next();
        assertEquals(ViewFileActivity.class.getName(), note.getComponent().getClassName());
        // A draft opens its note with status "0" and the draft's GUID.
        assertEquals("0", note.getStringExtra("status"));
        assertEquals("b0000000-0000-4000-8000-000000000003", note.getStringExtra("guid"));

        ListView sent = currentList(main("2"));
        assertEquals("会议室预订确认", title(sent, 0));
    }

    @Test
    public void createButtonOpensCompose() {
        MainActivity main = main(null);
        main.findViewById(R.id.linCreateFile).performClick();
        Intent compose = next();
        assertEquals(WriteEmailActivity.class.getName(), compose.getComponent().getClassName());
        // Compose stays open once built, so it did not reject the intent it was given.
        assertFalse(open(WriteEmailActivity.class, compose).isFinishing());
    }

    /** The grid's modules on the first page of the home's module pager. */
    private static List<String> modules(Activity home) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewlogopager);
        TestServer.waitFor(() -> pager.getAdapter() != null && pager.getAdapter().getCount() > 0);
        // Only the first pager page's grid is read, in grid order.
        GridView grid = (GridView) pager.getChildAt(0).findViewById(R.id.gridview);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            names.add(((AppOptionBean) grid.getItemAtPosition(i)).getEnName());
        }
        return names;
    }

    @Test
    public void gridHomesShowTheirModulesAndV4ItsToDoTab() {
        MainActivityV3 v3 = open(MainActivityV3.class, new Intent());
        assertEquals("张三", ((TextView) v3.findViewById(R.id.userName)).getText().toString());
        assertEquals("[daiban, yiban, caogao, yifa, contact, chart, note, more]", modules(v3).toString());

        MainActivityV4 v4 = open(MainActivityV4.class, new Intent());
        assertEquals(8, modules(v4).size());
        ViewPager tabs = (ViewPager) v4.findViewById(R.id.id_stickynavlayout_viewpager);
        // The fragment at tab 0 is created through the adapter, and its root view is the to-do
        // ListView.
        ListView todo = (ListView) ((Fragment) tabs.getAdapter().instantiateItem(tabs, 0)).getView();
        TestServer.waitFor(() -> todo.getAdapter() != null && todo.getAdapter().getCount() == 6);
    }

    @Test
    public void favouritesListTheUsersFoldersAndAFoldersItems() {
        ShoucangFolderActivity folders = open(ShoucangFolderActivity.class, new Intent());
        ListView list = (ListView) folders.findViewById(R.id.listview);
        // Two folders are seeded for the user; tapping the first lists its one filed item.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        list.performItemClick(null, 0, 0);
        Intent items = next();
        assertEquals(ShoucangListActivity.class.getName(), items.getComponent().getClassName());
        ListView filed = (ListView) open(ShoucangListActivity.class, items).findViewById(R.id.listView);
        TestServer.waitFor(() -> filed.getAdapter() != null && rows(filed) == 1);
        assertEquals("关于2023年度工作总结的报告", title(filed, 0));
    }

    /** The reply of one server operation, made through the app's own client. */
    static String server(java.util.function.Consumer<WebService.Callback> op) {
        // The op gets a callback that stores the reply. waitFor idles the main looper until the
        // client's background thread has posted it.
        String[] reply = new String[1];
        op.accept(r -> reply[0] = r);
        TestServer.waitFor(() -> reply[0] != null);
        return reply[0];
    }

    /**
     * User id of the note recipient, used to read that user's lists.
     */
    static final String LISI = "1b4e28ba-2fa1-41d2-883f-0016d3cca427";

    /** The titles of a user's list: "0" to-do, or a notes box "n1" inbox / "n2" outbox. */
    static String titles(String user, String list) {
        // A list starting with "n" asks for the note box named by the rest; anything else asks for
        // the to-do list with list as the list type.
        String xml = list.startsWith("n")
                ? server(cb -> WebServiceNetworkAccess.GetNotePaperList(user, "", list.substring(1), "50", "", "1", cb))
                : server(cb -> WebServiceNetworkAccess.getNewestToDealList("50", "", user, list, "", "1", "0", cb));
        List<String> titles = new ArrayList<>();
        // Collects the title attribute values in the order they appear in the reply XML.
        java.util.regex.Matcher m = java.util.regex.Pattern.compile("title=\"([^\"]*)\"").matcher(xml);
        while (m.find()) {
            titles.add(m.group(1));
        }
        return titles.toString();
    }

    @Test
    public void reissueSendsACopyOfASentNoteToItsRecipients() {
        // GUID of a sent note in the seeded outbox; the reissue screen loads its recipients.
        Intent intent = new Intent().putExtra("guid", "b0000000-0000-4000-8000-000000000004");
        ReissueActivity reissue = open(ReissueActivity.class, intent);
        GridView to = (GridView) reissue.findViewById(R.id.gridview);
        TestServer.waitFor(() -> to.getAdapter() != null && to.getCount() == 1);
        assertEquals("李四", to.getItemAtPosition(0));
        reissue.findViewById(R.id.LinSend).performClick();
        TestServer.waitFor(() -> "发送成功".equals(ShadowToast.getTextOfLatestToast()));
        // The recipient's inbox now holds the reissued copy next to the original, so the title
        // appears twice.
        assertEquals("[会议室预订确认, 会议室预订确认, 节前安全检查提醒]", titles(LISI, "n1"));
    }

    @Test
    public void aPickedFileBecomesAComposeAttachment() throws Exception {
        // Marks storage as mounted so that the picker lists the storage root.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File dir = new File(Environment.getExternalStorageDirectory(), "docs");
        dir.mkdirs();
        Files.write(new File(dir, "plan.txt").toPath(), "plan".getBytes());
        SDFileListActivity picker = open(SDFileListActivity.class, new Intent());
        ListView files = (ListView) picker.findViewById(R.id.listView);
        assertEquals("docs/", files.getItemAtPosition(0));
        // The first click opens the docs folder, and the second, on the listing it now shows,
        // picks the file.
        files.performItemClick(null, 0, 0);
        files.performItemClick(null, 0, 0);
        // The picked file lands in the application-wide attachment list, and the picker finishes
        // itself.
        List<Attachment> picked = ((MyApplication) TestServer.app()).getAttachmentList();
        assertEquals("plan.txt", picked.get(0).getAttFileNameString());
        assertEquals(new File(dir, "plan.txt").getAbsolutePath(), picked.get(0).getAttUrl());
        assertTrue(picker.isFinishing());
    }

    @Test
    public void managedModulesShowOnTheHomeGrid() {
        // The grid home stays open so the test can watch it react to changes made in the module
        // manager.
        MainActivityV3 v3 = open(MainActivityV3.class, new Intent());
        MoreFunctionActivity more = open(MoreFunctionActivity.class, new Intent());
        GridView home = (GridView) more.findViewById(R.id.gridview);
        // Position 5 of the home grid is removed; chart sits at that position in the starting list
        // and is gone from the expected one.
        home.performItemClick(null, 5, 5);
        GridView add = (GridView) more.findViewById(R.id.gird);
        assertEquals("daipi", ((AppOptionBean) add.getItemAtPosition(0)).getEnName());
        add.performItemClick(null, 0, 0);
        // The open home rebuilds its grid, with the added module placed before more.
        TestServer.waitFor(() -> modules(v3).toString().equals("[daiban, yiban, caogao, yifa, contact, note, daipi, more]"));
    }

    @Test
    public void moreAppsTabOpensAServerModule() {
        MainActivity main = main("5");
        Fragment f = (Fragment) ((TabPageControl) main.findViewById(R.id.mainTabControl)).GetCurrentFragment();
        ListView groups = (ListView) f.getView().findViewById(R.id.moreList);
        // Two module groups come from the server; row 0's view is built to reach its grid.
        TestServer.waitFor(() -> groups.getAdapter().getCount() == 2);
        GridView grid = (GridView) groups.getAdapter().getView(0, null, groups).findViewById(R.id.group_grid);
        // Item 6 of the first group is the favourites module, so tapping it starts the favourites
        // folder screen.
        grid.performItemClick(null, 6, 6);
        assertEquals(ShoucangFolderActivity.class.getName(), next().getComponent().getClassName());
    }
}
