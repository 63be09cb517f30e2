package com.fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.android.yawei.jhoa.bean.DBJ;
import com.android.yawei.jhoa.parser.EmailListParser;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.XmlUtils;
import com.fenlerix.android.appframework.adapters.BaseViewPagerAdapter;
import com.fenlerix.android.appframework.controls.ListViewControl;
import com.fenlerix.android.appframework.controls.ListViewFragment;
import com.fenlerix.android.appframework.model.UserInfo;
import com.fenlerix.android.appframework.network.WebServiceHelper;
import com.fenlerix.android.appframework.ui.ContactsTokenView;
import com.fenlerix.android.appframework.ui.FormBuilder;
import com.fenlerix.android.appframework.ui.RefreshLayoutListView;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.Serializable;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Set;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The appframework controls as a caller uses them: the README's example activity, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class AppFrameworkExampleTest {

    /** The example: a form built from XML, a recipients field and the user's to-do list, four rows a page. */
    public static class ExampleActivity extends FragmentActivity {
        /**
         * A table with two rows and a splitLine between them. formBuilderBuildsTheViewsOfAnXmlForm
         * expects three table children, the middle one being 1 high.
         */
        static final String FORM = "<TableLayout><TableRow><TextView/><EditText/></TableRow>"
                + "<splitLine/><TableRow><CheckBox/><Button/></TableRow></TableLayout>";
        ListViewControl list;
        ContactsTokenView to;

        @Override
        protected void onCreate(Bundle state) {
            super.onCreate(state);
            LinearLayout root = new LinearLayout(this);
            root.setOrientation(LinearLayout.VERTICAL);
            // buildViewsFromXml returns the root views, and they are added in order above the
            // token field and the list.
            for (View v : new FormBuilder().buildViewsFromXml(this, FORM)) {
                root.addView(v);
            }
            to = new ContactsTokenView(this);
            root.addView(to);
            list = new ListViewControl(this, true);
            // The listener is set before initLoadData, so it is in place when the first load
            // begins.
            list.setWebServiceInteractionListener(new ToDoPages(list));
            root.addView(list);
            setContentView(root);
            list.initLoadData();
        }
    }

    /** Pages of GetNewestToDealList: a refresh asks for the newest rows, "load more" for those older than the last row. */
    static class ToDoPages implements ListViewControl.WebServiceInteractionListener {
        /**
         * Sent as pageSize and also compared with the reply's row count. Exactly 4 rows means more
         * may follow, and fewer marks the last page.
         */
        static final int PAGE = 4;
        ListViewControl list;

        ToDoPages(ListViewControl list) {
            this.list = list;
        }

        @Override
        public void prepareWebServiceMethod(ListViewControl.WebServiceInvokeDescription d) {
            List<Serializable> rows = list.getListData();
            // Only a load-more on a non-empty list sends a splitValue. A refresh, or any load on
            // an empty list, sends "" and so asks for the newest rows.
            boolean more = d.requestCode == ListViewControl.ListViewControlOperation.LOADMORE.getValue() && !rows.isEmpty();
            d.url = Constants.WEB_SERVICE_URL;
            d.methodName = "GetNewestToDealList";
            d.parameters.put("pageSize", String.valueOf(PAGE));
            // The last row's send date is the split point, so the next page starts after the
            // oldest row shown.
            d.parameters.put("splitValue", more ? ((DBJ) rows.get(rows.size() - 1)).getSenddate() : "");
            // Both values are read from SpUtils with "" as the default when nothing is stored.
            d.parameters.put("userGuid", SpUtils.getString(list.getContext(), "cutoveradGuid", ""));
            d.parameters.put("sign", "0");
            d.parameters.put("dbName", SpUtils.getString(list.getContext(), "cutoverexchangeId", ""));
            d.parameters.put("newOrOld", "0");
            d.parameters.put("typeCode", "0");
        }

        @Override
        public List<Serializable> afterInvokeWebService(SoapObject soap, String result, int requestCode) {
            List<DBJ> rows = new ArrayList<DBJ>();
            try {
                XmlUtils.saxParse(result, new EmailListParser(rows));
            } catch (Exception e) {
                // A reply that cannot be parsed returns null and leaves hasMore unchanged.
                return null;
            }
            // Set before the rows are returned. Example: a second page of 2 rows sets hasMore to
            // false.
            list.setHasMore(rows.size() == PAGE);
            return new ArrayList<Serializable>(rows);
        }

        @Override
        public View renderListViewItem(List<Serializable> data, int position, View convertView, ViewGroup parent, int requestCode) {
            // Reuses the recycled row when it is a TextView, and otherwise makes a new one.
            TextView row = convertView instanceof TextView ? (TextView) convertView : new TextView(parent.getContext());
            row.setText(((DBJ) data.get(position)).getTitle());
            return row;
        }
    }

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.signIn("zhangsan", "123456");
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /**
     * Joins the row titles, each followed by ';', so the order of a whole page is compared in one
     * assertion.
     */
    static String titles(ListViewControl list) {
        StringBuilder b = new StringBuilder();
        for (Serializable row : list.getListData()) {
            b.append(((DBJ) row).getTitle()).append(';');
        }
        return b.toString();
    }

    /**
     * A downward drag from y 10 to y 800 over 20 ms, used to trigger a refresh.
     */
    static void pull(ListViewControl list) {
        list.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 10, 10, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 10, 800, 0));
        list.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 10, 800, 0));
    }

    /** A SOAP server on a free port that answers every call with this body element and keeps each call's SOAPAction. */
    static HttpServer soapReply(String body, List<String> actions) throws IOException {
        HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", ex -> {
            actions.add(ex.getRequestHeaders().getFirst("SOAPAction"));
            byte[] reply = ("<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>" + body
                    + "</soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
            // Sends the exact length, then closes the exchange so the reply ends.
            ex.sendResponseHeaders(200, reply.length);
            ex.getResponseBody().write(reply);
            ex.close();
        });
        server.start();
        return server;
    }

    static String url(HttpServer server) {
        // The context "/" matches every path, so /Service.asmx reaches the handler.
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/Service.asmx";
    }

    static String footerText(ListViewControl list) {
        ListAdapter a = list.getAdapter();
        // The footer is the adapter's last item, a ViewGroup whose second child holds its text.
        return ((TextView) ((ViewGroup) a.getView(a.getCount() - 1, null, list)).getChildAt(1)).getText().toString();
    }

    @Test
    public void listLoadsItsRowsPagesOnFooterClickAndRefreshesOnPull() {
        // setup() runs the activity through onCreate, so the first load has already begun.
        ListViewControl list = Robolectric.buildActivity(ExampleActivity.class).setup().get().list;
        TestServer.waitFor(() -> list.getListData().size() == 4);
        String first = "关于2024年度预算编制工作的请示;周五例会材料请提前准备;关于召开安全生产工作会议的通知;关于报送一季度统计数据的函;";
        assertEquals(first, titles(list));
        // Adapter position 1 holds the first row, so one item comes before the rows.
        assertEquals("关于2024年度预算编制工作的请示", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());

        ListAdapter a = list.getAdapter();
        // Clicking the footer loads the next page. Its 2 rows are appended and hasMore becomes
        // false, so the footer text changes.
        a.getView(a.getCount() - 1, null, list).performClick();
        TestServer.waitFor(() -> list.getListData().size() == 6);
        assertEquals(first + "关于购置办公设备的签报;关于做好春季防火工作的通知;", titles(list));
        assertEquals("没有更多数据了", footerText(list));

        // A pull reloads the newest page, which replaces the 6 rows with the first 4, and the
        // footer text returns.
        pull(list);
        TestServer.waitFor(() -> list.getListData().size() == 4);
        assertEquals(first, titles(list));
        assertEquals("加载更多数据", footerText(list));
    }

    @Test
    public void listBuiltWithAStyleLoadsItsRows() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // The four-argument constructor with null attributes and style 0 must load just like the
        // two-argument one.
        ListViewControl list = new ListViewControl(activity, null, 0, true);
        list.setWebServiceInteractionListener(new ToDoPages(list));
        activity.setContentView(list);
        list.initLoadData();
        TestServer.waitFor(() -> list.getListData().size() == 4);
    }

    @Test
    public void aLoadWithoutItsResultFailsAndTheNextPullsStillLoad() throws Exception {
        // A response element without the expected result element, so the load is expected to fail.
        HttpServer other = soapReply("<GetNewestToDealListResponse xmlns=\"http://tempuri.org/\"><Other>x</Other>"
                + "</GetNewestToDealListResponse>", new CopyOnWriteArrayList<String>());
        // A one-element array so the anonymous listener reads the current URL, which the test
        // changes later.
        String[] url = {url(other)};
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListViewControl list = new ListViewControl(activity, true);
        list.setWebServiceInteractionListener(new ToDoPages(list) {
            @Override
            public void prepareWebServiceMethod(ListViewControl.WebServiceInvokeDescription d) {
                super.prepareWebServiceMethod(d);
                d.url = url[0];
            }
        });
        activity.setContentView(list);
        list.initLoadData();
        TestServer.waitFor(() -> ShadowToast.shownToastCount() == 1);
        assertEquals("获取数据失败！", ShadowToast.getTextOfLatestToast());
        // After a failed load the toast is shown and the latest dialog is no longer showing.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        // A second pull to the same bad server fails again, which shows the list still starts
        // loads after a failure.
        pull(list);
        TestServer.waitFor(() -> ShadowToast.shownToastCount() == 2);
        // Pointing at the working URL, the next pull fills the list with the first page.
        url[0] = Constants.WEB_SERVICE_URL;
        pull(list);
        TestServer.waitFor(() -> list.getListData().size() == 4);
        assertEquals("关于2024年度预算编制工作的请示", ((TextView) list.getAdapter().getView(1, null, list)).getText().toString());
        other.stop(0);
    }

    @Test
    public void aCallInAnotherNamespaceNamesItInItsActionAndEndsItsThread() throws Exception {
        List<String> actions = new CopyOnWriteArrayList<String>();
        HttpServer other = soapReply("<EchoResponse xmlns=\"http://example.org/other/\"><EchoResult>ok</EchoResult></EchoResponse>", actions);
        // Threads that existed before the call, so that only the threads the call starts are
        // checked afterwards.
        Set<Thread> before = Thread.getAllStackTraces().keySet();
        SoapObject[] reply = new SoapObject[1];
        // Uses a namespace other than the one the list requests use.
        WebServiceHelper.callWebService("http://example.org/other/", url(other), "Echo", new HashMap<String, String>(), r -> reply[0] = r);
        TestServer.waitFor(() -> reply[0] != null);
        // Exactly one request was made, and its SOAPAction is the namespace followed by the method
        // name.
        assertEquals("[\"http://example.org/other/Echo\"]", actions.toString());
        // Waits until no new thread named "pool-…", the default naming for executor threads,
        // remains alive.
        TestServer.waitFor(() -> Thread.getAllStackTraces().keySet().stream()
                .noneMatch(t -> !before.contains(t) && t.getName().startsWith("pool-")));
        other.stop(0);
    }

    @Test
    public void formBuilderBuildsTheViewsOfAnXmlForm() {
        List<View> views = new FormBuilder().buildViewsFromXml(TestServer.app(), ExampleActivity.FORM);
        assertEquals(1, views.size());
        TableLayout form = (TableLayout) views.get(0);
        assertEquals(3, form.getChildCount());
        TableRow row = (TableRow) form.getChildAt(0);
        assertTrue(row.getChildAt(0) instanceof TextView && row.getChildAt(1) instanceof EditText);
        // The splitLine becomes the table's middle child, with a layout height of 1.
        assertEquals(1, form.getChildAt(1).getLayoutParams().height);
        row = (TableRow) form.getChildAt(2);
        assertTrue(row.getChildAt(0) instanceof CheckBox && row.getChildAt(1) instanceof Button);
    }

    @Test
    public void formBuilderBuildsCustomElementsThroughItsBuilderAndEachCallsOwnViews() {
        FormBuilder builder = new FormBuilder();
        // The callback builds the view for an element that has no built-in view, here Item.
        builder.setOnBuildCustomView((uri, localName, qName, attributes) -> new TextView(TestServer.app()));
        List<View> views = builder.buildViewsFromXml(TestServer.app(),
                "<RadioGroup><Item text=\"甲\" width=\"100\" height=\"50\"/><RadioButton/></RadioGroup>");
        RadioGroup group = (RadioGroup) views.get(0);
        assertEquals(2, group.getChildCount());
        TextView item = (TextView) group.getChildAt(0);
        assertEquals("甲", item.getText().toString());
        assertEquals(100, item.getLayoutParams().width);
        assertTrue(group.getChildAt(1) instanceof RadioButton);

        // A builder that has a callback still builds FORM as a single root view.
        assertEquals(1, builder.buildViewsFromXml(TestServer.app(), ExampleActivity.FORM).size());
        // An element without a view builds no form, rather than one with its rows misplaced.
        assertTrue(new FormBuilder().buildViewsFromXml(TestServer.app(),
                "<TableLayout><TableRow><Foo/><TextView/></TableRow></TableLayout>").isEmpty());
    }

    @Test
    public void pickedContactAndTypedNumberBecomeTokens() {
        ContactsTokenView to = Robolectric.buildActivity(ExampleActivity.class).setup().get().to;
        // addObject appends one token. The digits then typed after it become a second token from
        // defaultObject when Enter is pressed.
        to.addObject(new UserInfo("1b4e28ba-2fa1-41d2-883f-0016d3cca427", "李四"));
        to.append("13800000002");
        to.setSelection(to.length());
        // No popup is showing, so Enter goes to performCompletion.
        to.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        List<Object> tokens = to.getObjects();
        assertEquals(2, tokens.size());
        assertEquals("李四", ((UserInfo) tokens.get(0)).getDisplayName());
        assertEquals("13800000002", ((UserInfo) tokens.get(1)).getDisplayName());

        // Appended one character at a time, as typing would be, including the leading '+'.
        for (char c : "+8613800000003".toCharArray()) {
            to.append(String.valueOf(c));
        }
        to.setSelection(to.length());
        to.onKeyDown(KeyEvent.KEYCODE_ENTER, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        // The third token keeps the '+' in its display name.
        assertEquals("+8613800000003", ((UserInfo) to.getObjects().get(2)).getDisplayName());
    }

    @Test
    public void refreshListHidesItsLoadingFooterWhenALoadEnds() {
        RefreshLayoutListView list = new RefreshLayoutListView(TestServer.app());
        // Load-more needs a listener. After an idle scroll state the footer is visible, and
        // onLoadComplete(false) hides it.
        list.setLoadMoreListen(() -> { });
        list.onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
        assertEquals(View.VISIBLE, list.footer.getVisibility());
        list.onLoadComplete(false);
        assertEquals(View.GONE, list.footer.getVisibility());
    }

    @Test
    public void pagerAdapterTakesOutThePageItDestroys() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        List<View> pages = new ArrayList<View>(Arrays.asList(new TextView(activity), new TextView(activity), new TextView(activity)));
        BaseViewPagerAdapter adapter = new BaseViewPagerAdapter(activity, pages);
        ViewPager pager = new ViewPager(activity);
        pager.setAdapter(adapter);
        activity.setContentView(pager);
        // At item 0 a ViewPager keeps one page on each side, so pages 0 and 1 are attached.
        TestServer.waitFor(() -> pager.getChildCount() == 2);
        View first = pages.remove(0);
        // After page 0 is removed, the adapter must detach its view while two pages stay attached.
        adapter.notifyDataSetChanged();
        assertNull(first.getParent());
        assertEquals(2, pager.getChildCount());
    }

    @Test
    public void listFragmentBuildsItsListWhenItGetsItsViewAndLoadsOnLoadData() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        // Constructed with null because the list exists only once the fragment has a view.
        // commitNow creates the view before getView is read.
        ToDoPages pages = new ToDoPages(null);
        ListViewFragment fragment = new ListViewFragment();
        fragment.setWebServiceInteractionListener(pages);
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        pages.list = (ListViewControl) fragment.getView();
        fragment.loadData();
        TestServer.waitFor(() -> pages.list.getListData().size() == 4);
    }

    @Test
    public void listFragmentTakesAListenerSetAfterItsViewIsMade() {
        FragmentActivity activity = Robolectric.buildActivity(FragmentActivity.class).setup().get();
        ListViewFragment fragment = new ListViewFragment();
        activity.getSupportFragmentManager().beginTransaction().add(android.R.id.content, fragment).commitNow();
        ListViewControl list = (ListViewControl) fragment.getView();
        // The listener is set after the view exists and must still be used by loadData.
        fragment.setWebServiceInteractionListener(new ToDoPages(list));
        fragment.loadData();
        TestServer.waitFor(() -> list.getListData().size() == 4);
    }
}
