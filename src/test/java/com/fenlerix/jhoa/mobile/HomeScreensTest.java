/*
 * Drives the V3 and V4 grid homes, MainActivity in list and root mode, module management, the
 * back-to-exit path, and the theme and orientation settings with zhangsan signed in. Every
 * activity opened through start is kept so tear-down can pause, stop and destroy it before the
 * server stops. Tiles are found by English name across the paged home grid. Tapping a tile and
 * reading the next started intent gives a short Screen sign/typecode string, and taps joins these
 * strings so a whole set of tiles is checked in one assertion. The intent last read is kept for
 * checking extras afterwards.
 */
package com.fenlerix.jhoa.mobile;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.os.Process;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.View;
import android.widget.*;

import com.android.fenlerix.jhoa.mobile.MainActivity;
import com.android.fenlerix.jhoa.mobile.PersonaSettingActivity;
import com.android.yawei.jhoa.bean.AppOptionBean;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.mobile.*;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.MyApplication;
import com.android.yawei.jhoa.webview.LoadInternetWebView;
import com.fenlerix.android.appframework.controls.TabPageControl;

import java.io.File;
import java.lang.reflect.Field;
import java.security.Permission;
import java.util.*;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;

/** The grid homes (V3, V4), the tabbed home in root and list mode, module management, theme and orientation. */
@RunWith(RobolectricTestRunner.class)
public class HomeScreensTest {
    /**
     * Controllers to wind down after each test, in the order they were opened.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * Set by next(), and null after a tap that started nothing.
     */
    private static Intent last;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.signIn("zhangsan", "123456");
    }

    @After
    public void tearDown() {
        opened.forEach(c -> c.pause().stop().destroy());
        TestServer.stop();
    }

    private <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        ActivityController<T> c = Robolectric.buildActivity(cls, intent).setup();
        opened.add(c);
        return c;
    }

    private <T extends Activity> T open(Class<T> cls) {
        return start(cls, new Intent()).get();
    }

    /**
     * Looks a tile up by its AppOptionBean English name and returns -1 when it is absent.
     */
    private static int pos(GridView grid, String en) {
        for (int i = 0; i < grid.getCount(); i++) {
            if (en.equals(((AppOptionBean) grid.getItemAtPosition(i)).getEnName())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * Taps a tile only if it exists and reports whether it did.
     */
    private static boolean click(GridView grid, String en) {
        int i = pos(grid, en);
        if (i >= 0) {
            grid.performItemClick(null, i, i);
        }
        return i >= 0;
    }

    /** The grid of the home page that holds this tile, after swiping to that page (8 tiles a page). */
    private static GridView page(Activity home, String en) {
        ViewPager pager = (ViewPager) home.findViewById(R.id.viewlogopager);
        List<AppOptionBean> all = ((MyApplication) TestServer.app()).GetModuleSQLHepler().GetAppByTable();
        // Selects page index/8 for the tile's place in the module table. For example, index 9
        // lands on page 1. If the name appears twice, the later match wins.
        for (int i = 0; i < all.size(); i++) {
            if (all.get(i).getEnName().equals(en)) {
                pager.setCurrentItem(i / 8);
            }
        }
        shadowOf(Looper.getMainLooper()).idle();
        // Searches every page the pager has created, since child order need not follow page order.
        for (int c = 0; c < pager.getChildCount(); c++) {
            GridView grid = (GridView) pager.getChildAt(c).findViewById(R.id.gridview);
            if (pos(grid, en) >= 0) {
                return grid;
            }
        }
        throw new AssertionError("no tile " + en);
    }

    private static String badge(Activity home, String en) {
        GridView grid = page(home, en);
        TextView count = (TextView) grid.getAdapter().getView(pos(grid, en), null, grid).findViewById(R.id.option_count);
        // A badge that is not visible reads as empty.
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    /** The next screen started: "Screen sign/typecode", or null. */
    private static String next() {
        Intent i = last = shadowOf(TestServer.app()).getNextStartedActivity();
        // Strips the package and the word Activity from the class name. For example, MainActivity
        // with sign 0 and typecode 1 gives Main 0/1. A missing extra prints null.
        return i == null ? null : i.getComponent().getClassName().replaceAll(".*\\.|Activity", "") + " " + i.getStringExtra("sign") + "/" + i.getStringExtra("typecode");
    }

    /** Taps each tile as a user does; what each opens. */
    private static String taps(Activity home, String... tiles) {
        StringBuilder s = new StringBuilder();
        for (String en : tiles) {
            // Clearing earlier starts makes next() report this tap's intent, or null when nothing
            // opened.
            shadowOf(TestServer.app()).clearNextStartedActivities();
            click(page(home, en), en);
            s.append(next()).append("; ");
        }
        return s.toString();
    }

    @Test
    public void v3ShowsTheBannerAndBadgesAndItsModulesOpenTheirScreens() {
        ActivityController<MainActivityV3> c = start(MainActivityV3.class, new Intent());
        MainActivityV3 v3 = c.get();
        ViewPager banner = (ViewPager) v3.findViewById(R.id.viewpager);
        // Four banner pages. Message 0 on the handler advances the banner from page 0 to page 1.
        assertEquals(4, banner.getAdapter().getCount());
        v3.handler.sendEmptyMessage(0); // what the 5 s timer posts
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, banner.getCurrentItem());
        TestServer.waitFor(() -> "6".equals(badge(v3, "daiban")));
        // The home is stopped while MoreFunctionActivity adds daipi and youjian. Their badges
        // appear once the home is restarted and resumed.
        c.pause().stop();
        GridView add = (GridView) open(MoreFunctionActivity.class).findViewById(R.id.gird);
        assertTrue(click(add, "daipi") && click(add, "youjian"));
        c.restart().start().resume();
        TestServer.waitFor(() -> "3".equals(badge(v3, "daipi")) && "1".equals(badge(v3, "youjian")));
        // Each tile's target screen and its sign/typecode extras, in tap order.
        assertEquals("Main 0/0; Main 0/1; Main 1/0; Main 0/3; Main 2/null; Main 3/null; GroupPersonList null/null; "
                + "Notepad null/null; MoreFunction null/null; ",
                taps(v3, "daiban", "daipi", "yiban", "youjian", "yifa", "caogao", "contact", "note", "more"));
        v3.findViewById(R.id.linUserSelf).performClick();
        assertEquals("MyPersonalCenter null/null", next());
        // the same table on V4: 待批 and 便笺 open their lists there too
        assertEquals("Main 0/1; Main 0/3; ", taps(open(MainActivityV4.class), "daipi", "youjian"));
    }

    private static ListView tab(ViewPager tabs, int i) {
        // instantiateItem returns the tab's fragment, whose root view is the list itself.
        return (ListView) ((Fragment) tabs.getAdapter().instantiateItem(tabs, i)).getView();
    }

    @Test
    public void v4ListsToDoAndDoneTabsRefreshesOnPullAndReturnAndBadgesTheToDos() throws Exception {
        ActivityController<MainActivityV4> c = start(MainActivityV4.class, new Intent());
        MainActivityV4 v4 = c.get();
        ViewPager tabs = (ViewPager) v4.findViewById(R.id.id_stickynavlayout_viewpager);
        ListView todo = tab(tabs, 0), done = tab(tabs, 1);
        SwipeRefreshLayout swipe = (SwipeRefreshLayout) v4.findViewById(R.id.swipeLayout);
        // Waits for the first load to finish: 6 to-dos, 2 done items, badge 6 and no spinner.
        TestServer.waitFor(() -> "6".equals(badge(v4, "daiban")) && done.getAdapter() != null && done.getCount() == 2
                && todo.getAdapter() != null && todo.getCount() == 6 && !swipe.isRefreshing());
        String[] reply = new String[1]; // an item finished elsewhere
        // Finishes item 06 outside the screen. The callback's reply of 1 marks success.
        WebServiceNetworkAccess.UpdateFinishDealList("e0000000-0000-4000-8000-000000000006", "", "", r -> reply[0] = r);
        TestServer.waitFor(() -> "1".equals(reply[0]));
        // mListener is private, so it is read by reflection and called as a pull would call it.
        Field pull = SwipeRefreshLayout.class.getDeclaredField("mListener");
        pull.setAccessible(true);
        swipe.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) pull.get(swipe)).onRefresh();
        // The pull reloads the to-do tab to 5 rows and stops the spinner.
        TestServer.waitFor(() -> todo.getCount() == 5 && !swipe.isRefreshing());
        tabs.setCurrentItem(1);
        // A pause and resume reloads the done tab to 3 rows and sets the badge to 5.
        c.pause().resume();
        TestServer.waitFor(() -> done.getCount() == 3 && "5".equals(badge(v4, "daiban")));
    }

    @Test
    public void listModeShowsItsTabAloneAndRootModeSixTabsContactsAndThePersonalCentre() {
        // With a title and sign 1, MainActivity shows one tab, hides the indicator and lists the
        // done items.
        MainActivity done = start(MainActivity.class, new Intent().putExtra("title", "已办").putExtra("sign", "1")).get();
        TabPageControl only = (TabPageControl) done.findViewById(R.id.mainTabControl);
        assertEquals(View.GONE, only.getIndicator().getVisibility());
        ListView list = (ListView) ((Fragment) only.GetCurrentFragment()).getView().findViewById(R.id.listView);
        TestServer.waitFor(() -> list.getAdapter() != null && list.getCount() - list.getFooterViewsCount() == 2);
        done.findViewById(R.id.LinTopBack).performClick();
        assertTrue(done.isFinishing());
        // Without extras it is the root home with six tabs. Selecting tab 4 starts the contacts
        // screen.
        MainActivity root = open(MainActivity.class);
        TabPageControl tabs = (TabPageControl) root.findViewById(R.id.mainTabControl);
        assertTrue(tabs.getTabItemCount() == 6 && tabs.getIndicator().getVisibility() == View.VISIBLE);
        tabs.GetmPager().setCurrentItem(4);
        assertEquals("GroupPersonList null/null", next());
        root.findViewById(R.id.linUserSelf).performClick();
        assertEquals("MyPersonalCenter null/null", next());
    }

    @Test
    public void twoBacksLeaveTheRootHome() {
        // A folder under jhoaMobile/temp on mounted storage lets the test see the exit delete it.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        File temp = new File(Environment.getExternalStorageDirectory(), "jhoaMobile/temp");
        assertTrue(new File(temp, "a").mkdirs());
        MainActivity root = open(MainActivity.class);
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // The first back only shows the toast; the second back exits.
        root.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        assertFalse(root.isFinishing());
        SecurityException exit = null;
        // checkPermission allows everything, so only exit is blocked. System.exit then throws a
        // SecurityException that the test catches.
        System.setSecurityManager(new SecurityManager() { // System.exit would end the test run
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkExit(int status) {
                throw new SecurityException();
            }
        });
        try {
            root.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        } catch (SecurityException e) {
            exit = e;
        } finally {
            // Removing the manager in finally keeps it from affecting later code, even when
            // onKeyDown throws something else.
            System.setSecurityManager(null);
        }
        // Because System.exit threw, all of these happened before exit: the activity finished, the
        // process was killed, isLogin was cleared and the temp folder was deleted.
        assertTrue(exit != null && root.isFinishing() && ShadowProcess.wasKilled(Process.myPid()) && !Constants.isLogin);
        assertFalse(temp.exists());
    }

    @Test
    public void serverModulesAddedInManagementOpenFromEitherHomeAndRemovedOnesLeave() {
        String base = "http://127.0.0.1:" + TestServer.server.port();
        MainActivityV3 v3 = open(MainActivityV3.class);
        AppOptionBean flow = new AppOptionBean(); // a parameter value that holds "=", and one left empty
        flow.setEnName("flow");
        flow.setModuletype("3");
        // The module URL is the class name, then a | and name=value pairs split by ;. loadurl
        // holds a query containing =, and title is left empty.
        flow.setModuleurl(LoadInternetWebView.class.getName() + "|loadurl=" + base + "/web/flow.html?user=zhangsan;title=");
        ((MyApplication) TestServer.app()).GetModuleSQLHepler().InsertIntoAppModule(Arrays.asList(flow));
        MoreFunctionActivity more = open(MoreFunctionActivity.class);
        ListView groups = (ListView) more.findViewById(R.id.moreList);
        // Management lists two module groups.
        TestServer.waitFor(() -> groups.getAdapter().getCount() == 2);
        for (String en : new String[] {"notice", "qingjia", "calculator", "jijian"}) {
            // jijian sits in group 0 and the rest in group 1. Tapping each adds it to the home.
            int g = en.equals("jijian") ? 0 : 1;
            assertTrue(click((GridView) groups.getAdapter().getView(g, null, groups).findViewById(R.id.group_grid), en));
        }
        GridView mine = (GridView) more.findViewById(R.id.gridview);
        // The more tile cannot be removed, and tapping it only shows a toast.
        assertTrue(click(mine, "more") && "该模块不能移除".equals(ShadowToast.getTextOfLatestToast()));
        for (Activity home : new Activity[] {v3, open(MainActivityV4.class)}) {
            assertEquals("LoadHtmlWebview 0/null; ", taps(home, "notice"));
            // The notice module's URL is resolved against the server base.
            assertEquals(base + "/web/notice.html", last.getStringExtra("loadurl"));
            assertEquals("CordovaWebview null/null; ", taps(home, "qingjia"));
            assertTrue(last.getStringExtra("loadurl").endsWith("jhoamobile/html/leave.html"));
            assertEquals("{\"type\":\"1\",\"from\":\"app\"}", last.getStringExtra("parameter"));
            assertEquals("null; DBJ 3/null; ", taps(home, "calculator", "jijian")); // an app not installed: nothing opens
            assertEquals("急件", last.getStringExtra("fromType"));
            taps(home, "flow");
            // Only the first = of a pair splits it, so the query keeps its =, and the empty title
            // arrives as an empty string.
            assertEquals(base + "/web/flow.html?user=zhangsan", last.getStringExtra("loadurl"));
            assertEquals("", last.getStringExtra("title"));
            // a module removed while the second page shows: the grid is rebuilt on its first page
            assertTrue(click(mine, home == v3 ? "chart" : "jijian"));
            // After the removal, a tap on daiban must still open its list from the rebuilt grid.
            assertTrue(taps(home, "daiban").startsWith("Main 0/"));
        }
        // chart, removed while V3 was open, is gone from V3's first page.
        assertEquals(-1, pos((GridView) ((ViewPager) v3.findViewById(R.id.viewlogopager)).getChildAt(0).findViewById(R.id.gridview), "chart"));
    }

    @Test
    public void themeAndOrientationChosenInThePersonalCentreApplyOnReturn() {
        // All three homes are stopped while the personal centre picks theme item 2 and orientation
        // radiobutton2.
        List<ActivityController<? extends Activity>> homes = Arrays.asList(start(MainActivityV3.class, new Intent()),
                start(MainActivityV4.class, new Intent()), start(MainActivity.class, new Intent()));
        homes.forEach(c -> c.pause().stop());
        ((AbsListView) open(PersonaSettingActivity.class).findViewById(R.id.gridview)).performItemClick(null, 2, 2);
        open(PortraitOrLandscapeActivity.class).findViewById(R.id.radiobutton2).performClick();
        for (ActivityController<? extends Activity> c : homes) {
            shadowOf(TestServer.app()).clearNextStartedActivities();
            Activity home = c.restart().start().resume().get();
            // On return each home requests orientation 0, which is ActivityInfo's landscape value.
            // It then recreates itself: it finishes and starts a new copy whose theme resolves
            // colorPrimary to firebrick.
            assertEquals(0, home.getRequestedOrientation());
            assertTrue(home.isFinishing());
            TypedValue primary = new TypedValue();
            start(home.getClass(), shadowOf(home).getNextStartedActivity()).get().getTheme().resolveAttribute(R.attr.colorPrimary, primary, true);
            assertEquals(TestServer.app().getResources().getColor(R.color.firebrick), primary.data);
        }
    }
}
