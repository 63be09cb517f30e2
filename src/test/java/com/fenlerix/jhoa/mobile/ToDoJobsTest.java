/*
 * Runs the app's to-do screens under Robolectric against a local OfficeServer loaded from a seed
 * file. setUp signs in before each test and tearDown closes everything after it. Each test acts as
 * a user would: it clicks, long-presses, scrolls to the end and answers dialogs, then checks list
 * rows, toasts, the intents the screens start, or the server's own records.
 * WebServiceNetworkAccess calls made straight to the server change its state first, so the screens
 * must then show that change or fail on it. reseed restarts the server with extra records for
 * tests that need more data. Most waits poll through TestServer.waitFor, because screen updates
 * arrive asynchronously.
 */
package com.fenlerix.jhoa.mobile;

import static com.fenlerix.jhoa.mobile.TestServer.waitFor;
import static com.fenlerix.jhoa.mobile.ToDoGroupTest.LISI;
import static com.fenlerix.jhoa.mobile.ToDoGroupTest.currentList;
import static com.fenlerix.jhoa.mobile.ToDoGroupTest.main;
import static com.fenlerix.jhoa.mobile.ToDoGroupTest.next;
import static com.fenlerix.jhoa.mobile.ToDoGroupTest.rows;
import static com.fenlerix.jhoa.mobile.ToDoGroupTest.server;
import static com.fenlerix.jhoa.mobile.ToDoGroupTest.start;
import static com.fenlerix.jhoa.mobile.ToDoGroupTest.title;
import static com.fenlerix.jhoa.mobile.ToDoGroupTest.titles;
import static java.nio.charset.StandardCharsets.UTF_8;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.fenlerix.jhoa.mobile.MainActivity;
import com.android.yawei.jhoa.bean.DBJ;
import com.android.yawei.jhoa.bean.User;
import com.android.yawei.jhoa.detail.DBJDetailActivity;
import com.android.yawei.jhoa.detail.OutDBJProcessActivity;
import com.android.yawei.jhoa.detail.ReplyActivity;
import com.android.yawei.jhoa.factory.ResolveXML;
import com.android.yawei.jhoa.fragment.MainTabFragment;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.mobile.DBJActivity;
import com.android.yawei.jhoa.mobile.MainActivityV4;
import com.android.yawei.jhoa.mobile.OpenDJPdfActivity;
import com.android.yawei.jhoa.mobile.SelectRelationActivity;
import com.android.yawei.jhoa.mobile.ShoucangFolderActivity;
import com.android.yawei.jhoa.mobile.ShoucangListActivity;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.MyApplication;
import com.fenlerix.android.appframework.controls.TabPageControl;
import com.fenlerix.android.appframework.ui.RefreshLayoutListView;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

import officeserver.OfficeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** To-do jobs against the stand-in server, as a user runs them (zhangsan's to-dos e1..e6, done e7, e8). */
@RunWith(RobolectricTestRunner.class)
public class ToDoJobsTest {
    /**
     * ZHANG is the owner written into added to-do records, and HDR wraps it as the acting user in
     * the XML header that the server update calls take.
     */
    static final String ZHANG = "7c9e6679-7425-40de-944b-e07fc1f90ae7", HDR = "<root><userguid>" + ZHANG + "</userguid></root>";

    @Before
    public void setUp() throws Exception {
        ToDoGroupTest.signIn();
    }

    @After
    public void tearDown() {
        ToDoGroupTest.closeAll();
    }

    /**
     * Builds a GUID-shaped key from a letter and a number, e.g. g('e', 1) gives
     * "e0000000-0000-4000-8000-000000000001", while for 'f' the first group becomes "f1000000", so
     * g('f', 2) gives "f1000000-0000-4000-8000-000000000002".
     */
    static String g(char c, int n) {
        return String.format("%c%s-0000-4000-8000-%012d", c, c == 'f' ? "1000000" : "0000000", n);
    }

    /** Restarts the stand-in with the seed plus the given records, signed in as zhangsan. */
    static void reseed(String extra) throws Exception {
        TestServer.stop();
        // Keeps the original seed path so it can be put back whatever happens.
        String seed = OfficeServer.seedFile;
        Path more = Files.createTempFile("seed", ".txt");
        // Writes the seed text plus the extra records into a temp file; callers start each record
        // with a newline so it lands on its own line.
        Files.write(more, (new String(Files.readAllBytes(Paths.get(seed)), UTF_8) + extra).getBytes(UTF_8));
        OfficeServer.seedFile = more.toString();
        // The finally restores seedFile even if sign-in fails, so later tests start from the plain
        // seed.
        try {
            ToDoGroupTest.signIn();
        } finally {
            OfficeServer.seedFile = seed;
        }
    }

    /**
     * Asks the adapter for a fresh view (convertView null) instead of reading a laid-out child, so
     * it works before layout and reflects the adapter's current data.
     */
    static View row(ListView list, int i) {
        return list.getAdapter().getView(i, null, list);
    }

    /**
     * Passes i as both position and id, so listeners that read either one see the row index.
     */
    static void open(ListView list, int i) {
        list.performItemClick(row(list, i), i, i);
    }

    /**
     * The click on the row starts the detail screen, and its intent, taken with next(), is then
     * used to build that activity.
     */
    static DBJDetailActivity detail(ListView list, int i) {
        open(list, i);
        return start(DBJDetailActivity.class, next()).get();
    }

    /**
     * Waits both for the adapter to exist and for the expected row count, since the list loads
     * after the activity starts.
     */
    static ListView dbjList(Intent intent, int rows) {
        ListView list = (ListView) start(DBJActivity.class, intent).get().findViewById(R.id.listView);
        waitFor(() -> list.getAdapter() != null && rows(list) == rows);
        return list;
    }

    /**
     * Feeds the list the calls a scroll to the last row and a stop would give: first visible 0
     * with every row visible, then state 0, the idle state. The tests rely on this to load the
     * next page.
     */
    static void more(ListView list) {
        ((RefreshLayoutListView) list).onScroll(list, 0, list.getCount(), list.getCount());
        ((RefreshLayoutListView) list).onScrollStateChanged(list, 0);
    }

    /**
     * Long-presses row i and picks entry item from the dialog it opens; in these tests 0 toggles
     * urgent, 1 finishes and 2 deletes.
     */
    static void menu(ListView list, int i, int item) {
        list.getOnItemLongClickListener().onItemLongClick(list, row(list, i), i, i);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(item);
    }

    /**
     * Matches only the latest toast, so waiting for the same text twice passes at once unless
     * ShadowToast.reset() runs in between.
     */
    static void toast(String text) {
        waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static boolean shown(Activity a, int id) {
        return a.findViewById(id).getVisibility() == View.VISIBLE;
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    /**
     * Waits for the button to become visible, because detail screens show their actions only after
     * their data arrives.
     */
    static void tap(Activity a, int id) {
        waitFor(() -> shown(a, id));
        click(a, id);
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /**
     * The view of whichever fragment TabPageControl shows now, used to reach the search box and
     * refresh layout of the current tab.
     */
    static View tab(MainActivity main) {
        return ((Fragment) ((TabPageControl) main.findViewById(R.id.mainTabControl)).GetCurrentFragment()).getView();
    }

    /**
     * Reads document g('d', n) back from the server for the given type, so tests can check stored
     * opinions directly.
     */
    static String doc(int n, String type) {
        return server(cb -> WebServiceNetworkAccess.GetFlowFileInfo(g('d', n), type, "张三", ZHANG, "", cb));
    }

    @Test
    public void toDoDoneUrgentAndSenderListsPageRefreshAndSearch() throws Exception {
        StringBuilder bulk = new StringBuilder(); // 25 older urgent to-dos from lisi
        for (int i = 0; i < 25; i++) {
            bulk.append(String.format("\ntodo|guid=%s|owner=%s|title=批量件%02d|sendguid=%s|senddate=2024-01-01 10:00:%02d.000|istop=1|isnew=0",
                    g('e', 100 + i), ZHANG, i, LISI, i));
        }
        reseed(bulk.toString());
        MainActivity main = main(null);
        ListView list = currentList(main);
        // The first page holds 20 of the 31 to-dos: the six seeded ones plus the 25 added ones.
        assertEquals(20, rows(list));
        more(list);
        // Paging to the end loads the remaining 11 rows.
        waitFor(() -> rows(list) == 31);
        EditText search = (EditText) tab(main).findViewById(R.id.et_search);
        search.setText("批量件2");
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        // Titles are numbered with two digits, so the search term matches 批量件20 to 批量件24, which
        // gives 5 rows; 批量件02 does not match.
        waitFor(() -> rows(list) == 5);
        tab(main).findViewById(R.id.cancel_search).performClick();
        waitFor(() -> rows(list) == 20);

        // Finishes e1 on the server behind the screen's back; only a refresh can show it.
        server(cb -> WebServiceNetworkAccess.UpdateFinishDealList(g('e', 1), "", HDR, cb));
        // SwipeRefreshLayout keeps its listener in a private field with no getter, so reflection
        // fetches it to fire a pull-to-refresh.
        Field refresh = SwipeRefreshLayout.class.getDeclaredField("mListener");
        refresh.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) refresh.get(tab(main).findViewById(R.id.swip_index))).onRefresh();
        waitFor(() -> title(list, 0).equals("周五例会材料请提前准备"));
        // main("1") opens the done tab, whose first row is checked here.
        assertEquals("关于2024年度预算编制工作的请示", title(currentList(main("1")), 0));

        ListView urgent = dbjList(new Intent().putExtra("fromType", "急件").putExtra("sign", "3"), 20);
        more(urgent);
        // 26 rows after paging: the 25 added urgent items plus one from the seed.
        waitFor(() -> rows(urgent) == 26);
        ListView lisi = dbjList(new Intent().putExtra("sign", "2").putExtra("sendGuid", LISI), 20);
        more(lisi);
        // 27 rows: the 25 added items sent by LISI plus two seeded ones.
        waitFor(() -> rows(lisi) == 27);
        open(lisi, 0);
        // The sender list passes its sign value on to the screen it opens.
        assertEquals("2", next().getStringExtra("sign"));
    }

    @Test
    public void longPressMarksUrgentFinishesAndDeletes() {
        ListView list = currentList(main(null));
        menu(list, 5, 0);
        toast("急要件成功");
        // row() builds a fresh view, so this checks the adapter's item now carries the urgent
        // flag.
        assertEquals(View.VISIBLE, row(list, 5).findViewById(R.id.imgHongQI).getVisibility());
        menu(list, 5, 0);
        toast("取消要件成功");
        // Entry 1 finishes row 5 and entry 2 then deletes row 0, which takes the list from 6 rows
        // to 4.
        menu(list, 5, 1);
        toast("办结成功");
        menu(list, 0, 2);
        toast("删除成功");
        assertEquals(4, rows(list));
        assertEquals("[关于做好春季防火工作的通知, 关于2023年度工作总结的报告, 节前安全检查提醒]", titles(ZHANG, "1"));
        assertFalse(titles(ZHANG, "0").contains("关于2024年度预算编制工作的请示"));
    }

    @Test
    public void aSigningPdfOpensTheSigningViewer() {
        // Sends the step of flow f1 on document d1 on to the user in the item GUID, so that user's
        // list holds a signing document.
        server(cb -> WebServiceNetworkAccess.SendProcessEmail(g('f', 1), g('d', 1), "101", "2", "领导批示",
                "<root><item guid=\"6fa459ea-ee8a-4ca4-894e-db77e160355e\"/></root>", "张三", ZHANG, cb));
        Constants.isLogin = false;
        TestServer.signIn("wangwu", "123456");
        // Storage must read as mounted for the PDF to be downloaded before the viewer opens.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        open(currentList(main(null)), 0);
        Intent pdf = next();
        assertEquals(OpenDJPdfActivity.class.getName(), pdf.getComponent().getClassName());
        assertEquals("budget-request-2024.pdf", pdf.getStringExtra("pdfName"));
        // The downloaded file must exist and be non-empty.
        assertTrue(new File(pdf.getStringExtra("filePath")).length() > 0);
    }

    @Test
    public void detailDefersAndTheUndoSurvivesAReload() {
        DBJDetailActivity detail = detail(currentList(main(null)), 0);
        tap(detail, R.id.linHuanQian);
        toast("设置缓批成功");
        click(detail, R.id.linQuXiaoHuanQian);
        toast("取消缓批成功");
        // Message 9 makes the detail screen reload; the wait for both attachments shows the reload
        // has finished before the button is checked.
        detail.handler.sendEmptyMessage(9);
        waitFor(() -> ((ViewGroup) detail.findViewById(R.id.Linfile)).getChildCount() == 2);
        assertFalse(shown(detail, R.id.linQuXiaoHuanQian));
    }

    @Test
    public void anOpenedItemTurnsReadAndDetailFinishesAFlowStepOrAPlainItem() {
        ListView list = currentList(main(null));
        DBJDetailActivity flow = detail(list, 0);
        // Opening the item turns its title black, which marks it read.
        assertEquals(Color.BLACK, ((TextView) row(list, 0).findViewById(R.id.dbjtitle)).getCurrentTextColor());
        tap(flow, R.id.zyb);
        toast("办结成功");
        waitFor(() -> rows(list) == 5);
        // Clears the last toast, since the next finish shows the same text.
        ShadowToast.reset();
        // After one row is gone, index 4 is the last of the five rows left.
        DBJDetailActivity plain = detail(list, 4);
        tap(plain, R.id.zyb);
        toast("办结成功");
        waitFor(() -> rows(list) == 4);
        assertTrue(titles(ZHANG, "1").startsWith("[关于2024年度预算编制工作的请示, 关于做好春季防火工作的通知"));
    }

    @Test
    public void aNoteBecomesAReceivedFileAndIsDeleted() {
        ListView list = currentList(main(null));
        DBJDetailActivity note = detail(list, 1);
        tap(note, R.id.zsw);
        toast("转收文成功");
        // The note leaves the to-do list and shows up first on the done tab.
        waitFor(() -> rows(list) == 5);
        ListView done = currentList(main("1"));
        DBJDetailActivity doneNote = detail(done, 0);
        tap(doneNote, R.id.delete);
        confirm();
        toast("删除成功");
        // The done list drops from three rows to two.
        waitFor(() -> rows(done) == 2);
    }

    @Test
    public void attachmentsPreviewOnlineOrDownloadToOpenWithAnApp() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ViewGroup files = (ViewGroup) detail(currentList(main(null)), 0).findViewById(R.id.Linfile);
        waitFor(() -> files.getChildCount() == 2);
        ((ViewGroup) files.getChildAt(1)).getChildAt(0).performClick();
        assertTrue(next().getStringExtra("url").endsWith("/preview/" + g('a', 2) + ".html"));
        ((ViewGroup) files.getChildAt(0)).getChildAt(0).performClick();
        // The file is downloaded first, but no app in the test environment opens it, so the
        // failure toast appears while the file still stays on disk.
        toast("打开文件失败，无法找到此文件的相关应用！");
        assertTrue(new File(Environment.getExternalStorageDirectory(), "jhoaMobile/temp/" + g('a', 1) + "/budget-request-2024.pdf").length() > 0);
    }

    @Test
    public void replyAddsOrUpdatesTheOpinionFinishesTheStepAndRefreshesTheList() {
        ListView list = currentList(main(null));
        DBJDetailActivity detail = detail(list, 0);
        tap(detail, R.id.reply);
        ReplyActivity reply = start(ReplyActivity.class, next()).get();
        // Sending empty text gives the empty-opinion toast.
        click(reply, R.id.LinSend);
        toast("意见不能为空");
        ((EditText) reply.findViewById(R.id.reply_txt)).setText("同意，请办理。");
        click(reply, R.id.LinSend);
        toast("意见添加成功");
        // A successful reply closes the detail screen and finishes the step, so the list loses a
        // row.
        assertTrue(detail.isFinishing());
        waitFor(() -> rows(list) == 5);
        assertTrue(doc(1, "101").contains("同意，请办理。"));

        // Puts an earlier opinion on flow f2, so the reply screen for that item opens prefilled.
        server(cb -> WebServiceNetworkAccess.UpdateFlowOpinion(g('f', 2), "拟同意。", HDR, "", cb));
        DBJDetailActivity e5 = detail(list, 3);
        tap(e5, R.id.reply);
        reply = start(ReplyActivity.class, next()).get();
        EditText text = (EditText) reply.findViewById(R.id.reply_txt);
        // The reply box fills from the server asynchronously, so the test waits before overwriting
        // it.
        waitFor(() -> text.getText().toString().equals("拟同意。"));
        text.setText("同意购置。");
        click(reply, R.id.LinSend);
        // The new opinion must replace the old one rather than be added beside it.
        waitFor(() -> doc(4, "103").contains("同意购置。") && !doc(4, "103").contains("拟同意。"));
    }

    /** Outer-system items: e21 (system 1, flow f21), e20 (system 2, no address); an opinion and an attachment on e4's document. */
    static final String OUTER = "\ntodo|guid=" + g('e', 21) + "|owner=" + ZHANG + "|fileguid=" + g('d', 6) + "|senddate=2024-03-12 08:00:00.000|isout=1"
            + "|flowguid=" + g('f', 21) + "|flowsign=1\ntodo|guid=" + g('e', 20) + "|owner=" + ZHANG + "|fileguid=" + g('d', 6)
            + "|senddate=2024-03-12 07:00:00.000|isout=2\natt|guid=" + g('a', 99) + "|owner=" + g('d', 3) + "|name=统计表.txt|text=一季度"
            + "\nop|doc=" + g('d', 3) + "|flow=" + g('f', 3) + "|author=" + LISI + "|name=李四|content=请张三同志承办。|state=0";

    /** The outer-system screen for a list row, with the address GetSignUrl gives. */
    static OutDBJProcessActivity outer(ListView list, int i) {
        // GetSignUrl is asked with the item's own GUID and isout value, and the activity is
        // started directly with the same extras the list would pass, using sign "0".
        DBJ item = (DBJ) list.getAdapter().getItem(i);
        String url = server(cb -> WebServiceNetworkAccess.GetSignUrl(item.getGuid(), Constants.WEB_SERVICE_URL, item.getIsout(), cb));
        return start(OutDBJProcessActivity.class, new Intent().putExtra("dbj", item).putExtra("outsysurl", url).putExtra("sign", "0")).get();
    }

    @Test
    public void outerSystemScreenShowsOpinionsAndAttachmentsRepliesAndFinishes() throws Exception {
        reseed(OUTER);
        ListView list = currentList(main(null));
        // Row 5 here is e4, whose document carries the added opinion and attachment.
        OutDBJProcessActivity out = outer(list, 5);
        waitFor(() -> text(out, R.id.detail_flowOpinion).startsWith("李四:(请张三同志承办。)"));
        assertEquals(1, ((ViewGroup) out.findViewById(R.id.Linfile)).getChildCount());
        click(out, R.id.reply);
        ReplyActivity reply = start(ReplyActivity.class, next()).get();
        ((EditText) reply.findViewById(R.id.reply_txt)).setText("已报送。");
        click(reply, R.id.LinSend);
        toast("意见添加成功");
        assertTrue(out.isFinishing());
        // 8 rows (six seeded plus two outer items) drop to 7 after the reply.
        waitFor(() -> rows(list) == 7);
        OutDBJProcessActivity other = outer(list, 0);
        tap(other, R.id.zyb);
        toast("办结成功");
        waitFor(() -> rows(list) == 6);
    }

    @Test
    public void favouritesFileAnItemBrowseItAndOpenIt() {
        DBJDetailActivity detail = detail(currentList(main(null)), 0);
        tap(detail, R.id.linShoucang);
        ShoucangFolderActivity folders = start(ShoucangFolderActivity.class, next()).get();
        ListView list = (ListView) folders.findViewById(R.id.listview);
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        // The folder list's click listener does not need the view, so null stands for the second
        // folder.
        list.performItemClick(null, 1, 1);
        click(folders, R.id.sure);
        toast("收藏成功！");
        // The folder picker returns result code 100 after a successful save.
        assertEquals(100, shadowOf(folders).getResultCode());

        Intent folder = new Intent().putExtra("guid", "fa000000-0000-4000-8000-000000000002");
        ListView filed = (ListView) start(ShoucangListActivity.class, folder).get().findViewById(R.id.listView);
        waitFor(() -> filed.getAdapter() != null && rows(filed) == 1);
        filed.performItemClick(null, 0, 0);
        assertEquals(g('e', 1), ((DBJ) next().getSerializableExtra("dbj")).getGuid());

        // The detail screen is still open, so its cancel button removes the favourite again.
        click(detail, R.id.linShoucangcancel);
        toast("取消收藏成功！");
    }

    @Test
    public void relayPassesTheToDoOnToTheChosenPerson() {
        ListView list = currentList(main(null));
        // Row 4's inline button starts the relay screen for document d4.
        row(list, 4).findViewById(R.id.okButton).performClick();
        Intent intent = next();
        assertEquals(g('d', 4), intent.getStringExtra("strGuid"));
        ActivityController<SelectRelationActivity> relay = start(SelectRelationActivity.class, intent);
        waitFor(() -> text(relay.get(), R.id.detail_title).equals("关于购置办公设备的签报"));
        click(relay.get(), R.id.LinSend);
        // With no contact chosen the toast appears at once, so it is read without waiting.
        assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());

        User lisi = new User();
        lisi.setAdGuid(LISI);
        lisi.setDisplayName("李四");
        ((MyApplication) TestServer.app()).addUser(lisi);
        // Stopping and restarting makes the screen run its start steps again, where the test
        // relies on it picking up the contact just added to MyApplication.
        relay.stop().restart();
        click(relay.get(), R.id.LinSend);
        toast("转办成功");
        waitFor(() -> rows(list) == 5);
        assertFalse(titles(ZHANG, "0").contains("关于购置办公设备的签报"));
        // The to-do moves from ZHANG's list to LISI's.
        assertTrue(titles(LISI, "0").contains("关于购置办公设备的签报"));
    }

    @Test
    public void v4ToDoTabEmptiesWhenARefreshFindsNothingLeft() {
        MainActivityV4 v4 = start(MainActivityV4.class, new Intent()).get();
        ViewPager tabs = (ViewPager) v4.findViewById(R.id.id_stickynavlayout_viewpager);
        ListView todo = (ListView) ((Fragment) tabs.getAdapter().instantiateItem(tabs, 0)).getView();
        waitFor(() -> todo.getAdapter() != null && todo.getAdapter().getCount() == 6);
        for (int i = 1; i <= 6; i++) {
            // Copied into a local because the lambda needs an effectively final value and i
            // changes.
            String guid = g('e', i);
            server(cb -> WebServiceNetworkAccess.UpdateFinishDealList(guid, "", HDR, cb));
        }
        v4.MainRefreshList();
        waitFor(() -> todo.getAdapter().getCount() == 0);
    }

    static ListView v4Tab(MainActivityV4 v4, int tab) {
        ViewPager tabs = (ViewPager) v4.findViewById(R.id.id_stickynavlayout_viewpager);
        ListView list = (ListView) ((Fragment) tabs.getAdapter().instantiateItem(tabs, tab)).getView();
        // Waits only for a non-empty adapter, so callers check exact counts themselves.
        waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
        return list;
    }

    @Test
    public void v4ToDoTabsLoadAndRefreshAfterTheScreenIsRecreated() {
        // recreate() rebuilds the activity, so the tabs must load again in the new instance.
        ActivityController<MainActivityV4> v4 = start(MainActivityV4.class, new Intent()).recreate();
        ListView todo = v4Tab(v4.get(), 0);
        assertEquals(6, todo.getAdapter().getCount());
        assertEquals("关于2023年度工作总结的报告", title(v4Tab(v4.get(), 1), 0)); // the done tab
        server(cb -> WebServiceNetworkAccess.UpdateFinishDealList(g('e', 1), "", HDR, cb));
        v4.get().MainRefreshList();
        waitFor(() -> todo.getAdapter().getCount() == 5);
    }

    @Test
    public void aDetailReplyAfterTheV4HomeClosedOpensNothing() throws Exception {
        // Built directly with buildActivity so the controller can later drive pause, stop and
        // destroy.
        ActivityController<MainActivityV4> v4 = Robolectric.buildActivity(MainActivityV4.class, new Intent()).setup();
        ListView todo = v4Tab(v4.get(), 0);
        Field field = MainTabFragment.class.getDeclaredField("handler");
        field.setAccessible(true);
        ViewPager tabs = (ViewPager) v4.get().findViewById(R.id.id_stickynavlayout_viewpager);
        Handler handler = (Handler) field.get(tabs.getAdapter().instantiateItem(tabs, 0));
        open(todo, 1);
        // Polls for up to 10 s (500 × 20 ms) until the detail reply, what = 10, sits queued on the
        // tab's handler.
        for (int i = 0; i < 500 && !handler.hasMessages(10); i++) {
            Thread.sleep(20);
        }
        // The home screen is destroyed while that reply is still queued, and idling the main
        // looper then delivers it.
        v4.pause().stop().destroy();
        // Idling the main looper runs any queued messages, the pending reply among them.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(TestServer.app()).getNextStartedActivity());
    }

    @Test
    public void aLateDetailReplyOpensWithItsOwnItem() {
        ListView sender = (ListView) start(DBJActivity.class, new Intent().putExtra("sign", "2").putExtra("sendGuid", LISI)).get().findViewById(R.id.listView);
        waitFor(() -> sender.getAdapter() != null && rows(sender) > 1);
        for (ListView list : new ListView[] {currentList(main(null)), sender, v4Tab(start(MainActivityV4.class, new Intent()).get(), 0)}) {
            open(list, 0); // the dialog is cancelled and another item tapped before the first reply
            open(list, 1);
            // Each of the two started intents must carry the item whose XML came back with it, not
            // the other tapped item.
            for (int i = 0; i < 2; i++) {
                Intent detail = next();
                assertEquals(ResolveXML.parse_A_DBJ(detail.getStringExtra("xml")).get(0).getGuid(),
                        ((DBJ) detail.getSerializableExtra("dbj")).getGuid());
            }
        }
    }

    // ---- rules the jobs rest on ----

    @Test
    public void detailMarksUrgentAndRefusedRequestsLeaveTheItemAsItWas() {
        ListView list = currentList(main(null));
        DBJDetailActivity note = detail(list, 1);
        tap(note, R.id.LinSetIsTop);
        toast("设置急要件成功");
        // Deletes the item behind row 1 on the server, so later requests on it are refused.
        server(cb -> WebServiceNetworkAccess.DeleteToDealByGuid(g('e', 2), "", HDR, cb));
        click(note, R.id.LinSetIsTop);
        toast("取消要件失败");
        // The label still offers to cancel, showing the item stayed urgent after the refused
        // request.
        assertEquals("取消要件", text(note, R.id.setIsTop_content));
        click(note, R.id.delete);
        confirm();
        toast("删除失败");
        assertFalse(note.isFinishing());
        // Clears the toast because the long-press delete expects the same failure text.
        ShadowToast.reset();
        menu(list, 1, 2);
        toast("删除失败");
        // The refused delete leaves all six rows in place.
        assertEquals(6, rows(list));
    }

    @Test
    public void outerItemsOpenThroughTheirSystemAddressOrSayWhyNot() throws Exception {
        reseed(OUTER);
        ListView list = currentList(main(null));
        // Row 1 is the outer item with no address, so it opens nothing and only shows a toast.
        open(list, 1);
        toast("此外系统件未配置相关地址");
        open(list, 5);
        Intent intent = next();
        assertTrue(intent.getStringExtra("outsysurl").endsWith("/outsys/WebService/OutSysService.asmx"));
        DBJDetailActivity detail = start(DBJDetailActivity.class, intent).get();
        waitFor(() -> shown(detail, R.id.reply));
        assertEquals("关于报送一季度统计数据的函", text(detail, R.id.detail_title));
        // This sender has two items, and opening the first gives the not-supported toast instead
        // of a screen.
        ListView zhao = dbjList(new Intent().putExtra("sign", "2").putExtra("sendGuid", "16fd2706-8baf-433b-82eb-8c7fada847da"), 2);
        open(zhao, 0);
        toast("该信息暂不支持移动办公");
    }
}
