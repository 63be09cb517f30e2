package com.fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.Environment;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;

import com.android.fenlerix.caltemex.content.PopWriteActivity;
import com.android.yawei.jhoa.bean.A_DBJ;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.mobile.OpenHtmlDJPdfActivity;
import com.android.yawei.jhoa.factory.ResolveXML;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.caltemex.showpdf.DJContentView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SigningViewerTest {
    private static final String TODO = "e0000000-0000-4000-8000-000000000001";

    @Before
    public void setUp() throws Exception {
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    /** The to-do's detail and its signing PDF, fetched and downloaded as the to-do list does. */
    private A_DBJ signingDoc() {
        String[] xml = new String[1];
        WebServiceNetworkAccess.GetTodealMutiInfoByGUID(TODO, SpUtils.getString(TestServer.app(), "cutoverexchangeId", ""),
                "android", "", r -> xml[0] = r);
        TestServer.waitFor(() -> xml[0] != null);
        A_DBJ d = ResolveXML.parse_A_DBJ(xml[0]).get(0);
        assertEquals("1", d.getIsqianpi());
        return d;
    }

    private static String download(A_DBJ d) {
        return SysExitUtil.DownLoadingPdf(d.getQianpiurl(),
                Environment.getExternalStorageDirectory() + "/jhoaMobile/temp/" + d.getQianpiguid() + "/", false);
    }

    private static DJContentView viewer(android.app.Activity a) {
        TestServer.waitFor(() -> ((ViewGroup) a.findViewById(R.id.contentLayout)).getChildCount() > 0);
        return (DJContentView) ((ViewGroup) a.findViewById(R.id.contentLayout)).getChildAt(0);
    }

    @Test
    public void pdfOpensReadOnlyAfterTheLicenceRefusal() {
        TestServer.signIn("wangwu", "123456");
        String path = download(signingDoc());
        OpenHtmlDJPdfActivity a = Robolectric.buildActivity(OpenHtmlDJPdfActivity.class,
                new Intent().putExtra("filePath", path)).setup().get();
        DJContentView v = viewer(a);
        assertTrue(v.getPageCount() > 0);
        assertEquals(0, v.getCurrAction());
        assertEquals("签批工具失效，目前只能阅读", ShadowToast.getTextOfLatestToast());
        assertEquals(View.GONE, a.findViewById(R.id.qyqp).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.saveupdata).getVisibility());
    }

    @Test
    public void handwritingPadOpensAndClears() {
        PopWriteActivity pad = Robolectric.buildActivity(PopWriteActivity.class).setup().get();
        ViewGroup layout = (ViewGroup) pad.findViewById(R.id.popLayout);
        TestServer.waitFor(() -> layout.getChildCount() > 0);
        DJContentView v = (DJContentView) layout.getChildAt(0);
        long t = SystemClock.uptimeMillis();
        v.onTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, 20, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_MOVE, 60, 50, 0));
        v.onTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, 90, 80, 0));
        System.out.println("SIGN " + v.getHandleSignData() + " nodes " + v.getNodes());
        pad.findViewById(R.id.cleanAll).performClick();
        System.out.println("SIGN2 " + v.getHandleSignData() + " nodes " + v.getNodes());
    }
}
