/*
 * Exercises received-document lists, document detail and attachment preview, the document tabs,
 * and the web-based flow module against TestServer, mostly as zhangsan. Tests build their data by
 * calling server operations directly through SoapWebService, then drive activities and compare
 * what they show with what the server returns. The flow-module tests read the HTML their WebView
 * last loaded and find the jhoa bridge calls in it with a regex. They then invoke the same bridge
 * methods on the activity, and the screens those calls start are built from the recorded intents.
 * Later steps sign in as another user after clearing Constants.isLogin.
 */
package com.fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.EditorInfo;
import android.webkit.WebView;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.android.fenlerix.jhoa.mobile.MainActivity;
import com.android.yawei.jhoa.bean.DBJ;
import com.android.yawei.jhoa.bean.User;
import com.android.yawei.jhoa.detail.DBJDetailActivity;
import com.android.yawei.jhoa.detail.FlowDetailActivity;
import com.android.yawei.jhoa.mobile.AllFlowFileActivity;
import com.android.yawei.jhoa.mobile.MobileBackUpFlowProcessActivity;
import com.android.yawei.jhoa.mobile.OpenDJPdfActivity;
import com.android.yawei.jhoa.mobile.ProcessEmailActivity;
import com.android.yawei.jhoa.mobile.SelectPersonListActivity;
import com.android.yawei.jhoa.mobile.SendDocumentActivity;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.MyApplication;
import com.android.yawei.jhoa.webservice.soap.SoapWebService;
import com.android.yawei.jhoa.webview.FileOnlineActivity;
import com.android.yawei.jhoa.webview.LoadInternetWebView;
import com.fenlerix.android.appframework.controls.TabPageControl;

import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FlowDocumentsTest {
    static final String ZHANGSAN = "7c9e6679-7425-40de-944b-e07fc1f90ae7";
    static final String WANGWU = "6fa459ea-ee8a-4ca4-894e-db77e160355e";
    static final String BUDGET_FLOW = "f1000000-0000-4000-8000-000000000001", BUDGET_DOC = "d0000000-0000-4000-8000-000000000001";

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.signIn("zhangsan", "123456");
        // Clears any earlier started intents, so getNextStartedActivity sees only what this test
        // starts.
        shadowOf(TestServer.app()).clearNextStartedActivities();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** A server operation called directly (to make data for a try, or to read the server's state). */
    static String call(String op, Object... nameValues) {
        // Arguments are name, value pairs kept in call order by the LinkedHashMap. Values need not
        // be strings; pageIndex is passed as 1, for example. The operation's raw reply text is
        // returned.
        Map<String, Object> params = new LinkedHashMap<>();
        for (int i = 0; i < nameValues.length; i += 2) params.put((String) nameValues[i], nameValues[i + 1]);
        return new SoapWebService("http://tempuri.org/", op, Constants.WEB_SERVICE_URL, params).invoke();
    }

    /** Files lisi's note "周五例会材料请提前准备" (with 例会议程.txt) into zhangsan's received documents. */
    static void noteToReceived() {
        // The test fails unless the server answers 1. receivedListPages calls this 21 times and
        // ends with 23 rows, so each call files one more copy.
        assertEquals("1", call("NotePaperToReceiveFile", "fileGUID", "b0000000-0000-4000-8000-000000000001",
                "userXml", "<root><userguid>" + ZHANGSAN + "</userguid></root>"));
    }

    static String pending(String user) {
        // Returns the user's unfinished list (sign 0) as raw text, at most 50 entries, with no
        // paging value.
        return call("GetNewestToDealList", "pageSize", "50", "splitValue", "", "userGuid", user, "sign", "0", "dbName", "", "newOrOld", "0", "typeCode", "0");
    }

    static void toast(String text) {
        TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    static <T extends Activity> ActivityController<T> open(Class<T> screen, String... extras) {
        Intent intent = new Intent(TestServer.app(), screen);
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return Robolectric.buildActivity(screen, intent).setup();
    }

    /**
     * Chooses the search field in the spinner and idles so its selection listener runs. It then
     * submits with the send IME action, as the keyboard would.
     */
    static void search(AllFlowFileActivity a, int field, String text) {
        ((Spinner) a.findViewById(R.id.spinner)).setSelection(field);
        shadowOf(Looper.getMainLooper()).idle();
        EditText box = (EditText) a.findViewById(R.id.et_search);
        box.setText(text);
        box.onEditorAction(EditorInfo.IME_ACTION_SEND);
    }

    static int rows(ListView list) {
        // Footer rows are not counted, and a list with no adapter counts as 0.
        return list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    @Test
    public void receivedListPagesAndSearchesByFieldAndByDate() {
        // The 21 filed notes, plus the other received items, fill more than the 20-row first page.
        for (int i = 0; i < 21; i++) noteToReceived();
        AllFlowFileActivity a = open(AllFlowFileActivity.class).get();
        ListView list = (ListView) a.findViewById(R.id.listView);
        TestServer.waitFor(() -> rows(list) == 20);
        list.performItemClick(null, 19, 19);
        assertEquals(FlowDetailActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        ((AbsListView.OnScrollListener) list).onScroll(list, 0, 21, 21);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        // The cast shows the list is also its own scroll listener. Scrolling to the end and going
        // idle loads page two, for 23 rows in all.
        TestServer.waitFor(() -> rows(list) == 23);
        // Field 0 matches titles: 消防 finds one row, while the sending unit's name finds none there
        // but one under field 1.
        search(a, 0, "消防");
        TestServer.waitFor(() -> rows(list) == 1);
        assertEquals("关于开展消防安全检查的通知", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.dbjtitle)).getText().toString());
        search(a, 0, "市消防支队");
        TestServer.waitFor(() -> rows(list) == 0);
        search(a, 1, "市消防支队");
        TestServer.waitFor(() -> rows(list) == 1);
        // Field 2 searches by date and switches the hint to a date example. The one match is dated
        // that day.
        search(a, 2, "2024-03-09");
        assertEquals("请输入日期,例如:2019-01-01", ((EditText) a.findViewById(R.id.et_search)).getHint().toString());
        TestServer.waitFor(() -> rows(list) == 1 && "2024-03-09 10:00:00".equals(
                ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.dbjtimeout)).getText().toString()));
        // Cancelling the search reloads the unfiltered first page of 20.
        a.findViewById(R.id.cancel_search).performClick();
        TestServer.waitFor(() -> rows(list) == 20);
    }

    @Test
    public void detailShowsStepsAndAttachmentsAndOpensThePreviewAndAnUnknownOneSaysSo() {
        noteToReceived();
        String json = call("ListReceiveFlowByDateOrUser", "dataType", "5", "pageIndex", 1, "pageSize", 1, "sreach", "", "userGuid", ZHANGSAN);
        // Pulls a guid value out of the JSON. The greedy leading .* makes the match land on the
        // last guid if several appear.
        String guid = json.replaceAll(".*\"guid\":\"([^\"]+)\".*", "$1");
        FlowDetailActivity detail = open(FlowDetailActivity.class, "guid", guid).get();
        LinearLayout files = (LinearLayout) detail.findViewById(R.id.Linfile);
        // The filed note carries one attachment, so exactly one row appears in Linfile.
        TestServer.waitFor(() -> files.getChildCount() == 1);
        assertEquals("周五例会材料请提前准备", ((TextView) detail.findViewById(R.id.detail_title)).getText().toString());
        assertEquals("李四", ((TextView) detail.findViewById(R.id.detail_sender)).getText().toString());
        assertTrue(((TextView) detail.findViewById(R.id.detail_flowOpinion)).getText().toString().startsWith("张三:(转收文)("));
        // Each attachment row is a LinearLayout whose first child is the clickable name, numbered
        // from 1 and followed by its size in brackets.
        TextView att = (TextView) ((LinearLayout) files.getChildAt(0)).getChildAt(0);
        assertTrue(att.getText().toString().startsWith("1、例会议程.txt("));
        att.performClick();
        Intent[] preview = new Intent[1];
        // preview is a one-element array so the lambda can store the intent it finds.
        TestServer.waitFor(() -> (preview[0] = shadowOf(detail).getNextStartedActivity()) != null);
        assertEquals(FileOnlineActivity.class.getName(), preview[0].getComponent().getClassName());
        FileOnlineActivity online = Robolectric.buildActivity(FileOnlineActivity.class, preview[0]).setup().get();
        assertEquals("例会议程", ((TextView) online.findViewById(R.id.tip)).getText().toString());
        WebView web = (WebView) online.findViewById(R.id.webview);
        // The preview is an HTML page served from the local server's /preview/ path.
        assertTrue(shadowOf(web).getLastLoadedUrl().matches("http://127\\.0\\.0\\.1:\\d+/preview/.+\\.html"));
        // a link in the page loads once, in this view
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, shadowOf(web).getLastLoadedUrl()));
        // For a document whose attachment is a PDF, the tap starts an ACTION_VIEW intent typed
        // application/pdf instead of the HTML preview.
        FlowDetailActivity pdf = open(FlowDetailActivity.class, "guid", "0d000000-0000-4000-8000-000000000001").get();
        TestServer.waitFor(() -> ((ViewGroup) pdf.findViewById(R.id.Linfile)).getChildCount() == 1);
        ((ViewGroup) ((ViewGroup) pdf.findViewById(R.id.Linfile)).getChildAt(0)).getChildAt(0).performClick();
        TestServer.waitFor(() -> (preview[0] = shadowOf(pdf).getNextStartedActivity()) != null);
        assertEquals(Intent.ACTION_VIEW, preview[0].getAction());
        assertEquals("application/pdf", preview[0].getType());
        assertEquals("实施方案.pdf", preview[0].getData().getLastPathSegment());
        // An unknown guid shows the load-failure toast.
        open(FlowDetailActivity.class, "guid", "no-such-document");
        toast("获取数据失败！");
    }

    @Test
    public void documentTabsOpenFromTheHomeAndEachTabsRowOpens() {
        // Finishes one pending item before the screen opens, so the tab counts below reflect that
        // change.
        assertEquals("1", call("UpdateFinishDealList", "guid", "e0000000-0000-4000-8000-000000000006", "exchangeId", "", "userXml", "<root/>"));
        // The screen is built from the intent the V2 home produces for its shouwenguanli tile.
        SendDocumentActivity a = Robolectric.buildActivity(SendDocumentActivity.class, new HomeV2Test().open("shouwenguanli")).setup().get();
        TabPageControl tabs = (TabPageControl) a.findViewById(R.id.mainTabControl);
        // Expected row counts per tab, and what row 0 of each tab opens. The first two tabs pass a
        // DBJ, whose title is checked, to DBJDetailActivity; the third passes a guid to
        // FlowDetailActivity.
        int[] expected = {2, 1, 2};
        String[] opens = {"关于2024年度预算编制工作的请示", "关于做好春季防火工作的通知", "0d000000-0000-4000-8000-000000000001"};
        for (int i = 0; i < expected.length; i++) {
            tabs.GetmPager().setCurrentItem(i);
            // Idling lets the pager's switch create the current tab's fragment view before it is
            // read.
            shadowOf(Looper.getMainLooper()).idle();
            ListView list = (ListView) ((Fragment) tabs.GetCurrentFragment()).getView().findViewById(R.id.listView);
            // n copies expected[i] because the lambda needs an effectively final value.
            int n = expected[i];
            TestServer.waitFor(() -> rows(list) == n);
            list.performItemClick(null, 0, 0);
            Intent row = ToDoGroupTest.next();
            assertEquals(opens[i], i < 2 ? ((DBJ) row.getSerializableExtra("dbj")).getTitle() : row.getStringExtra("guid"));
            assertEquals(i < 2 ? DBJDetailActivity.class.getName() : FlowDetailActivity.class.getName(), row.getComponent().getClassName());
        }
    }

    static User wangwu() {
        // Builds 王五 as the picker would store him, with sysflag and exchange id set, so he can be
        // added to the selection directly.
        User u = new User();
        u.setAdGuid(WANGWU);
        u.setDisplayName("王五");
        u.setSysflag("1");
        u.setExchangeID("00010000000000000003");
        return u;
    }

    /** The signed-in user's 流程办理 module, opened from the V2 home as he taps it. */
    static LoadInternetWebView flowModule() {
        Intent module = new HomeV2Test().open("liucheng");
        // The tile must lead to LoadInternetWebView, and the module is then built from that
        // intent.
        assertEquals(LoadInternetWebView.class.getName(), module.getComponent().getClassName());
        return Robolectric.buildActivity(LoadInternetWebView.class, module).setup().get();
    }

    /** The module's page as the stand-in serves it (Robolectric's WebView runs no page script). */
    static String page(LoadInternetWebView web) throws Exception {
        // Fetches the URL the WebView last loaded and decodes it as UTF-8, so each call sees the
        // page as it is served at that moment, including after a reload.
        try (InputStream in = new URL(shadowOf((WebView) web.findViewById(R.id.webview)).getLastLoadedUrl()).openStream()) {
            return new String(in.readAllBytes(), StandardCharsets.UTF_8);
        }
    }

    /** Taps the page's first link that calls the bridge's {@code call}: the bridge gets the link's arguments. */
    static Intent link(LoadInternetWebView web, String call) throws Exception {
        // Finds the first jhoa call with exactly three single-quoted arguments. An argument that
        // contains a quote does not match.
        Matcher m = Pattern.compile("jhoa\\." + call + "\\('([^']*)','([^']*)','([^']*)'\\)").matcher(page(web));
        assertTrue(m.find());
        // Only sendProcess is handled by name; every other call name goes to backUpFlow.
        if (call.equals("sendProcess")) web.sendProcess(m.group(1), m.group(2), m.group(3));
        else web.backUpFlow(m.group(1), m.group(2), m.group(3));
        // Returns the screen the bridge method started, or null if it started none.
        return shadowOf(web).getNextStartedActivity();
    }

    @Test
    public void flowModuleSendsAnItemToTheReferenceOpinionStep() throws Exception {
        LoadInternetWebView web = flowModule();
        assertTrue(page(web).contains("关于2024年度预算编制工作的请示（拟办，李四）"));
        ActivityController<ProcessEmailActivity> c = Robolectric.buildActivity(ProcessEmailActivity.class, link(web, "sendProcess")).setup();
        RadioGroup steps = (RadioGroup) c.get().findViewById(R.id.radio);
        // Three steps load. check takes a view id, so 0 must be the id the screen gave its first
        // step button.
        TestServer.waitFor(() -> steps.getChildCount() == 3);
        steps.check(0);
        c.get().findViewById(R.id.ibtn_addreceiver).performClick();
        assertEquals(SelectPersonListActivity.class.getName(), shadowOf(c.get()).getNextStartedActivity().getComponent().getClassName());
        ((MyApplication) web.getApplication()).addUser(wangwu());
        // Adding 王五 to the application's selection and cycling the activity through stop and
        // restart mimics returning from the picker with him chosen.
        c.pause().stop().restart().start().resume();
        c.get().findViewById(R.id.linSend).performClick();
        toast("发送成功");
        // Sending reloads the module's WebView once, and the item no longer appears on the page.
        TestServer.waitFor(() -> shadowOf((WebView) web.findViewById(R.id.webview)).getReloadInvocations() == 1);
        assertFalse(page(web).contains(BUDGET_DOC));

        Constants.isLogin = false;
        TestServer.signIn("wangwu", "123456");
        // External storage reads as mounted before wangwu's to-do item opens its viewer.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        ListView todo = ToDoGroupTest.currentList(Robolectric.buildActivity(MainActivity.class).setup().get());
        // Opening wangwu's first to-do starts OpenDJPdfActivity, built here from that intent. Once
        // its opinion area shows, an opinion is entered and saved.
        ToDoJobsTest.open(todo, 0);
        OpenDJPdfActivity viewer = Robolectric.buildActivity(OpenDJPdfActivity.class, ToDoGroupTest.next()).setup().get();
        TestServer.waitFor(() -> viewer.findViewById(R.id.reAddIdea).getVisibility() == View.VISIBLE);
        ((EditText) viewer.findViewById(R.id.eidtAddIdea)).setText("拟请财政局办理。");
        viewer.findViewById(R.id.butUpAddIdea).performClick();
        toast("保存成功");
    }

    @Test
    public void sendNeedsAStepChosenInThisOpeningAndARecipient() {
        ActivityController<ProcessEmailActivity> c = open(ProcessEmailActivity.class, "flowCenterGuid", BUDGET_FLOW, "docGuid", BUDGET_DOC, "docType", "101");
        RadioGroup steps = (RadioGroup) c.get().findViewById(R.id.radio);
        TestServer.waitFor(() -> steps.getChildCount() == 3);
        // A step is checked but no recipient chosen, so the recipient toast comes first.
        steps.check(2);
        c.get().findViewById(R.id.linSend).performClick();
        assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());
        c.pause().stop().destroy();
        // A document in another flow shows 2 steps. Sending with none checked gives the step
        // toast, so a choice made in the earlier opening does not carry over.
        ProcessEmailActivity next = open(ProcessEmailActivity.class, "flowCenterGuid", "", "docGuid", "d0000000-0000-4000-8000-000000000002", "docType", "102").get();
        TestServer.waitFor(() -> ((ViewGroup) next.findViewById(R.id.radio)).getChildCount() == 2);
        next.findViewById(R.id.linSend).performClick();
        assertEquals("请选择流程环节", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void flowModuleReturnsAnItemToTheUpperLevel() throws Exception {
        // Sends the budget item straight to 王五 at step 2, so he has an item to return.
        assertEquals("1", call("SendProcessEmail", "flowCenterGuid", BUDGET_FLOW, "docGuid", BUDGET_DOC, "docType", "101", "flowId", "2",
                "flowName", "领导批示", "userXml", "<root><item guid=\"" + WANGWU + "\"/></root>", "displayName", "张三", "userGuid", ZHANGSAN));
        Constants.isLogin = false;
        TestServer.signIn("wangwu", "123456");
        LoadInternetWebView web = flowModule();
        // The page's backUpFlow bridge call starts the return screen.
        MobileBackUpFlowProcessActivity a = Robolectric.buildActivity(MobileBackUpFlowProcessActivity.class, link(web, "backUpFlow")).setup().get();
        View send = a.findViewById(R.id.backprocesssend);
        // An empty reply is refused with a toast, and nothing is sent.
        send.performClick();
        assertEquals("请填写内容，内容不能为空", ShadowToast.getTextOfLatestToast());
        ((EditText) a.findViewById(R.id.reply_txt)).setText("材料不全，请补充。");
        send.performClick();
        // With text entered, sending finishes the screen and reloads the module once. The item
        // then reappears on zhangsan's pending list with 王五 as sender.
        TestServer.waitFor(a::isFinishing);
        assertEquals(1, shadowOf((WebView) web.findViewById(R.id.webview)).getReloadInvocations());
        assertFalse(page(web).contains(BUDGET_DOC));
        String back = pending(ZHANGSAN);
        assertTrue(back.contains("title=\"关于2024年度预算编制工作的请示\"") && back.contains("sendperson=\"王五\""));
        // A flow guid the server does not know makes the send fail, and the screen stays open.
        MobileBackUpFlowProcessActivity again = open(MobileBackUpFlowProcessActivity.class, "flowGuid", "no-such-flow", "flowSendType", "1", "type", "101").get();
        ((EditText) again.findViewById(R.id.reply_txt)).setText("x");
        again.findViewById(R.id.backprocesssend).performClick();
        toast("添加返上级流程失败");
        assertFalse(again.isFinishing());
    }
}
