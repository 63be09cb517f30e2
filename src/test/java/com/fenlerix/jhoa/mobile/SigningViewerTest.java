/*
 * Tests the document signing viewer against a local test server. Most tests sign in, fetch a
 * to-do's detail through the app's own client, download its signing PDF and open it with the
 * extras the to-do list passes. They then drive the viewer and the handwriting pad with synthetic
 * stylus events and check what reaches the server and the local file. Because the licence check
 * refuses, tests that get past it call the viewer's click handler directly instead of waiting for
 * buttons to show. A few further tests call the viewer's helpers on their own: BMP writing, page
 * and cut images, Chinese dates, combo lookup and template saving.
 */
package com.fenlerix.jhoa.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.android.fenlerix.caltemex.content.PopWriteActivity;
import com.android.yawei.jhoa.bean.A_DBJ;
import com.android.yawei.jhoa.bean.DBJInfo;
import com.android.yawei.jhoa.factory.ResolveXML;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.mobile.OpenDJPdfActivity;
import com.android.yawei.jhoa.mobile.OpenHtmlDJPdfActivity;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.caltemex.showpdf.DJContentView;
import com.caltemex.showpdf.DJSOInterface;

import java.io.File;
import java.io.FileOutputStream;
import java.io.Serializable;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** The signing viewer; the licence check always refuses, so jobs behind it start from behind it. */
@RunWith(RobolectricTestRunner.class)
public class SigningViewerTest {
    /**
     * Id of the to-do that the server is seeded with; detail() and the to-do list check both look
     * it up.
     */
    private static final String TODO = "e0000000-0000-4000-8000-000000000001";

    @Before
    public void setUp() throws Exception {
        // Each test gets a freshly started server, so state from one test, such as a finished step
        // or a saved opinion, does not reach the next.
        TestServer.start();
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    private static String sp(String key) {
        // Empty string is the default when sign-in has not stored the key.
        return SpUtils.getString(TestServer.app(), key, "");
    }

    /** The to-do's detail, as the to-do list fetches it before opening the signing viewer. */
    private static A_DBJ detail() {
        // A one-slot array lets the callback lambda store the reply; waitFor idles the main looper
        // until the reply is set.
        String[] xml = new String[1];
        WebServiceNetworkAccess.GetTodealMutiInfoByGUID(TODO, sp("cutoverexchangeId"), "android", "", r -> xml[0] = r);
        TestServer.waitFor(() -> xml[0] != null);
        // Only the first parsed record is used; the reply for one GUID is expected to hold that
        // to-do.
        return ResolveXML.parse_A_DBJ(xml[0]).get(0);
    }

    private static String download(A_DBJ d, String dir) {
        // The false flag is passed through unchanged; the returned value is the path of the saved
        // copy.
        return SysExitUtil.DownLoadingPdf(d.getQianpiurl(), Environment.getExternalStorageDirectory() + "/" + dir + "/", false);
    }

    /** Opens the to-do's signing PDF with the extras the to-do list passes; pad bytes make the file span chunks. */
    private static OpenDJPdfActivity open(int pad) throws Exception {
        A_DBJ d = detail();
        // "1" marks the to-do as one that has a signing document, so getQianpiurl points at a PDF.
        assertEquals("1", d.getIsqianpi());
        String path = download(d, "jhoaMobile/temp/" + d.getQianpiguid());
        // Append mode keeps the downloaded PDF intact and adds the padding after it. With pad
        // 1300000 the file grows past 1 MiB (1048576 bytes), which the chunked-upload test relies
        // on.
        try (FileOutputStream out = new FileOutputStream(path, true)) {
            byte[] b = new byte[pad]; // a PDF comment line
            Arrays.fill(b, (byte) '%');
            out.write(b);
        }
        DBJInfo info = new DBJInfo();
        info.setGuid(TODO);
        info.setType(d.getType());
        info.setFileGUID(d.getFileGUID());
        info.setFlowGUID(d.getFlowGUID());
        info.setQianpiguid(d.getQianpiguid());
        // An empty outurl and sign "0" are the values the to-do list passes here; the flow
        // opinions and attachments travel as Serializable lists.
        Intent i = new Intent().putExtra("filePath", path).putExtra("pdfName", new File(path).getName()).putExtra("outurl", "")
                .putExtra("sign", "0").putExtra("dbinfo", info)
                .putExtra("flowopinion", (Serializable) d.getFlowopinion().getList())
                .putExtra("attachment", (Serializable) d.getAttachment().getList());
        // setup() runs create, start, post-create, resume and visible, so the activity has begun
        // its own loading when this returns.
        return Robolectric.buildActivity(OpenDJPdfActivity.class, i).setup().get();
    }

    private static DJContentView viewer(Activity a, int layout) {
        // The viewer is added to the container after loading, so the wait is for its first child.
        ViewGroup g = (ViewGroup) a.findViewById(layout);
        TestServer.waitFor(() -> g.getChildCount() > 0);
        DJContentView v = (DJContentView) g.getChildAt(0);
        v.surfaceCreated(v.getHolder()); // the surface Android reports for a shown SurfaceView
        // The reported surface size is the container's size, so the viewer lays pages out for the
        // area it was placed in.
        v.surfaceChanged(v.getHolder(), 0, g.getWidth(), g.getHeight());
        return v;
    }

    private static void confirm() {
        // Clicks the positive button of the most recent dialog, then idles the looper so the work
        // the click posts runs before the caller checks.
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Builds a one-pointer stylus event at (x, y) with full pressure. The source and tool type
     * tell the viewer that a pen, not a finger, is writing.
     */
    private static MotionEvent pen(int action, float x, float y) {
        MotionEvent.PointerProperties p = new MotionEvent.PointerProperties();
        p.toolType = MotionEvent.TOOL_TYPE_STYLUS;
        MotionEvent.PointerCoords c = new MotionEvent.PointerCoords();
        c.x = x;
        c.y = y;
        c.pressure = 1;
        long t = SystemClock.uptimeMillis();
        return MotionEvent.obtain(t, t, action, 1, new MotionEvent.PointerProperties[] {p},
                new MotionEvent.PointerCoords[] {c}, 0, 0, 1, 1, 0, 0, InputDevice.SOURCE_STYLUS, 0);
    }

    /** Writes one stroke on the pad (once its page is open) and returns what the pad's 确定 hands back. */
    private static Intent writeOnPad(Intent start, boolean clearFirst) {
        // The pad opens with whatever the caller passes, either an empty intent or the intent the
        // viewer started it with.
        PopWriteActivity pad = Robolectric.buildActivity(PopWriteActivity.class, start).setup().get();
        DJContentView v = viewer(pad, R.id.popLayout);
        // With clearFirst the loop runs twice: the first pass writes a stroke, and the second
        // clears it, checks that the data is empty, then writes again. The pad hands back one
        // stroke either way.
        for (int n = clearFirst ? 2 : 1; n > 0; n--) {
            if (n == 1 && clearFirst) {
                pad.findViewById(R.id.cleanAll).performClick();
                assertEquals("", v.getHandleSignData());
            }
            // The down-move-up stroke is repeated until the pad reports handwriting data, because
            // the pad may not accept pen input until its page is open.
            TestServer.waitFor(() -> {
                v.onTouchEvent(pen(MotionEvent.ACTION_DOWN, 40, 40));
                v.onTouchEvent(pen(MotionEvent.ACTION_MOVE, 80, 70));
                v.onTouchEvent(pen(MotionEvent.ACTION_UP, 120, 90));
                return !v.getHandleSignData().isEmpty();
            });
        }
        pad.findViewById(R.id.saveupdata).performClick();
        // 1 is the result code the pad's save sets; the returned intent carries writeData and
        // signDatas.
        assertEquals(1, shadowOf(pad).getResultCode());
        return shadowOf(pad).getResultIntent();
    }

    @Test
    public void pdfFromTheServerOpensReadOnlyAfterTheLicenceRefusal() throws Exception {
        // Sign-in stores a register code, which the next assertion checks before the viewer's
        // licence check runs.
        TestServer.signIn("wangwu", "123456");
        assertFalse(sp("registercode").isEmpty());
        // The PDF is saved to a separate "try" folder and opened in the HTML-flow viewer with only
        // a file path.
        String path = download(detail(), "try");
        OpenHtmlDJPdfActivity a = Robolectric.buildActivity(OpenHtmlDJPdfActivity.class,
                new Intent().putExtra("filePath", path)).setup().get();
        DJContentView v = viewer(a, R.id.contentLayout);
        assertTrue(v.getPageCount() > 0);
        // 0 is the current action of a viewer that only allows reading.
        assertEquals(0, v.getCurrAction());
        assertEquals("签批工具失效，目前只能阅读", ShadowToast.getTextOfLatestToast());
        // With the licence refused, both the signing tool and save buttons stay hidden.
        assertEquals(View.GONE, a.findViewById(R.id.qyqp).getVisibility());
        assertEquals(View.GONE, a.findViewById(R.id.saveupdata).getVisibility());
    }

    @Test
    public void handwritingPadOpensAndClears() {
        String data = writeOnPad(new Intent(), true).getStringExtra("writeData");
        // Counts occurrences of the quoted key "stroke": n occurrences split the string into n+1
        // parts. After a clear and a rewrite only the second stroke should remain, giving 1.
        assertEquals(1, data.split("\"stroke\"").length - 1);
    }

    @Test
    public void moreMenuShowsTheOpinionsAndItsPenSettingsChangeThePenOfThePad() throws Exception {
        TestServer.signIn("zhangsan", "123456");
        OpenDJPdfActivity a = open(0);
        // The viewer is created so that the page is open before the menu is used.
        viewer(a, R.id.contentLayout);
        a.findViewById(R.id.more).performClick();
        ((ListView) a.findViewById(R.id.listsx)).performItemClick(null, 1, 1);
        assertTrue(((TextView) a.findViewById(R.id.textopinion)).getText().toString().startsWith("李四:(请张三同志阅处。)"));
        ((ListView) a.findViewById(R.id.listsx)).performItemClick(null, 0, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ((GridView) dialog.findViewById(R.id.gridview)).performItemClick(null, 3, 3);
        ((SeekBar) dialog.findViewById(R.id.seek4)).setProgress(12);
        confirm();
        assertEquals(12, a.getSharedPreferences("qianpishezhe", Context.MODE_PRIVATE).getInt("penWidth", 0));
        // A new pad opened without extras still picks up the saved pen, so its stroke JSON carries
        // the width 12.
        Intent result = writeOnPad(new Intent(), false);
        assertTrue(result.getStringExtra("writeData").contains("\"width\":12"));
        // the colour picked (pen4, #1878D9) is the colour the pad records for the strokes
        assertTrue(result.getStringExtra("signDatas").contains(",#1878d9"));
    }

    @Test
    public void referenceOpinionIsReadAndSavedOnTheServer() throws Exception {
        TestServer.signIn("zhangsan", "123456");
        OpenDJPdfActivity a = open(0);
        // The reference-opinion panel shows only once the viewer has loaded the opinion from the
        // server.
        TestServer.waitFor(() -> a.findViewById(R.id.reAddIdea).getVisibility() == View.VISIBLE);
        ((EditText) a.findViewById(R.id.eidtAddIdea)).setText("拟请财政局牵头办理。");
        a.findViewById(R.id.butUpAddIdea).performClick();
        TestServer.waitFor(() -> "保存成功".equals(ShadowToast.getTextOfLatestToast()));
        // Opening a second viewer downloads and loads again, so the text it shows comes from the
        // server, not from the first screen.
        OpenDJPdfActivity again = open(0);
        TestServer.waitFor(() -> "拟请财政局牵头办理。".equals(((EditText) again.findViewById(R.id.eidtAddIdea)).getText().toString()));
    }

    @Test
    public void signedFileUploadsInChunksReplacesTheAttachmentAndEndsTheStep() throws Exception {
        TestServer.signIn("zhangsan", "123456");
        // Padding of 1300000 bytes makes the file large enough to be uploaded in more than one
        // chunk.
        OpenDJPdfActivity a = open(1300000);
        DJContentView v = viewer(a, R.id.contentLayout);
        // Save stays hidden after the licence refusal, so the later save goes through onClick
        // directly.
        assertEquals(View.GONE, a.findViewById(R.id.saveupdata).getVisibility());
        // behind the licence check: 手写签批, a tap on the page opens the pad, its writing comes back as a note
        a.onClick(a.findViewById(R.id.qyqp));
        // The pen-up on the page starts the pad for result; 501 is the request code the viewer
        // uses for it.
        v.dispatchTouchEvent(pen(MotionEvent.ACTION_UP, 50, 50));
        ShadowActivity.IntentForResult pad = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(501, pad.requestCode);
        // Feeding the pad's own result back through receiveResult lets the viewer add the writing
        // as a note, as the existing comment above describes.
        shadowOf(a).receiveResult(pad.intent, 1, writeOnPad(pad.intent, false));
        a.onClick(a.findViewById(R.id.saveupdata));
        confirm();
        // The viewer finishes itself only after the upload and the step ending complete.
        TestServer.waitFor(a::isFinishing);

        File signed = new File(a.getIntent().getStringExtra("filePath"));
        // The saved file keeps its padding, so it stays over 1 MiB, and now holds the %DJNODES
        // marker written with the signing. ISO-8859-1 maps each byte to one char, so binary bytes
        // cannot break the search.
        assertTrue(signed.length() > 1024 * 1024 && new String(Files.readAllBytes(signed.toPath()), "ISO-8859-1").contains("%DJNODES"));
        A_DBJ after = detail();
        // A byte-for-byte match between the local file and the server's fresh download shows the
        // chunks were joined in order and replaced the old attachment.
        assertArrayEquals(Files.readAllBytes(signed.toPath()),
                Files.readAllBytes(new File(download(after, "check")).toPath()));
        assertTrue(after.getFlowopinion().getList().stream().anyMatch(o -> o.getContent().startsWith("领导已批阅")));
        String[] list = new String[1];
        // The signed-in user's to-do list now holds the next seeded to-do and no longer holds this
        // one, so the step ended.
        WebServiceNetworkAccess.getNewestToDealList("50", "", sp("cutoveradGuid"), "0", sp("cutoverexchangeId"), "1", "0", r -> list[0] = r);
        TestServer.waitFor(() -> list[0] != null);
        assertTrue(list[0].contains("e0000000-0000-4000-8000-000000000003") && !list[0].contains(TODO));

        // a second submit (the retry after a failed ending) still names the signed attachment, not the reply "1"
        a.onClick(a.findViewById(R.id.saveupdata));
        confirm();
        // Waits until either a second opinion appears or a toast mentioning a change shows. The
        // assertion after it then requires the first outcome. String.valueOf turns a missing toast
        // into the string "null", so contains does not throw.
        TestServer.waitFor(() -> detail().getFlowopinion().getList().stream().filter(o -> o.getContent().startsWith("领导已批阅")).count() == 2
                || String.valueOf(ShadowToast.getTextOfLatestToast()).contains("变更"));
        assertFalse(String.valueOf(ShadowToast.getTextOfLatestToast()).contains("变更"));
    }

    @Test
    public void saveBmpWritesTheBitmapHeader() throws Exception {
        // A 3 by 2 bitmap has a red top-left pixel, so one known pixel can be found in the stored
        // rows.
        Bitmap b = Bitmap.createBitmap(3, 2, Bitmap.Config.ARGB_8888);
        b.setPixel(0, 0, Color.RED);
        File f = new File(TestServer.app().getCacheDir(), "t.bmp");
        new DJContentView(TestServer.app()).saveBmp(b, f.getPath());
        ByteBuffer h = ByteBuffer.wrap(Files.readAllBytes(f.toPath())).order(ByteOrder.LITTLE_ENDIAN);
        // In 24-bit BMP each row of 3 pixels takes 9 bytes, padded to 12 because rows align to 4
        // bytes. Two rows give 24 bytes after the 54-byte headers, 78 in all.
        assertEquals(54 + 2 * 12, h.limit());
        // Reading little-endian, 0x4D42 is the BMP file-type signature; offset 2 holds the file
        // size, 10 the pixel-data offset, 18 and 22 the width and height, and 28 the bits per
        // pixel.
        assertEquals(0x4D42, h.getShort(0));
        assertEquals(h.limit(), h.getInt(2));
        assertEquals(54, h.getInt(10));
        assertEquals(3, h.getInt(18));
        assertEquals(2, h.getInt(22));
        assertEquals(24, h.getShort(28));
        // Rows are stored bottom-up, so the top row starts at 54 + 12. Its first pixel's third
        // byte is red, and it equals 255 for the red pixel.
        assertEquals(255, h.get(54 + 12 + 2) & 0xff); // top row stored last, pixel bytes B,G,R
    }

    private static Bitmap png(String base64) {
        // Decodes a base64 PNG from the viewer so that its pixels can be inspected.
        byte[] b = Base64.getDecoder().decode(base64);
        return BitmapFactory.decodeByteArray(b, 0, b.length);
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void padHandsBackTheStrokeInProgressAndItsImagesKeepEdgesAndScreen() {
        // Native graphics mode makes Robolectric draw real pixels, so the page and cut images
        // contain the stroke.
        PopWriteActivity pad = Robolectric.buildActivity(PopWriteActivity.class, new Intent()).setup().get();
        DJContentView v = viewer(pad, R.id.popLayout);
        // the pen is still down: the stroke it is drawing, its moves included, is the handwriting data
        TestServer.waitFor(() -> {
            v.onTouchEvent(pen(MotionEvent.ACTION_DOWN, 40, 40));
            v.onTouchEvent(pen(MotionEvent.ACTION_MOVE, 80, 70));
            return !v.getHandleSignData().isEmpty();
        });
        assertTrue(v.getHandleSignData().contains("80,70,"));
        v.onTouchEvent(pen(MotionEvent.ACTION_UP, 120, 90));
        v.freshPDF();
        // the cut image spans the written area up to its last column and row
        Bitmap page = png(v.getPngBase64());
        // The bounds start past the opposite edges (left at width, right at -1), so the first
        // non-white pixel sets all four. For example, ink from column 38 to 122 gives left 38 and
        // right 122.
        int left = page.getWidth(), right = -1, top = page.getHeight(), bottom = -1;
        for (int x = 0; x < page.getWidth(); x++) {
            for (int y = 0; y < page.getHeight(); y++) {
                if (page.getPixel(x, y) != Color.WHITE) {
                    left = Math.min(left, x);
                    right = Math.max(right, x);
                    top = Math.min(top, y);
                    bottom = Math.max(bottom, y);
                }
            }
        }
        Bitmap cut = png(v.getCutPngBase64());
        // Bounds are inclusive, so the width is right - left + 1; with columns 38 to 122 that is
        // 85.
        assertEquals(right - left + 1, cut.getWidth());
        assertEquals(bottom - top + 1, cut.getHeight());
        // a page image asked with no size and no scale is none, and the pad stays writable
        assertNull(v.getBitmap(0, 0, 0, 0f));
        assertFalse(v.isLockScreen());
    }

    @Test
    public void chineseDateWritesEveryYearDigitAndWholeTens() {
        DJContentView v = new DJContentView(TestServer.app());
        // Every year digit is written separately, with 〇 for zero. The month 10 is written as a
        // whole ten, and the day 20 as two tens.
        assertEquals("二〇〇〇年十月二十日", v.dateTransform("20001020"));
    }

    @Test
    public void comboIndexOfAComboNotInTheDocumentIsMinusOne() {
        // The combo name is looked up in a document that has no such field.
        assertEquals(-1, new DJContentView(TestServer.app()).getComboxIndex("Page1.combo"));
    }

    @Test
    public void templateDataNotSavedIsReportedAsFailure() throws Exception {
        File pdf = new File(TestServer.app().getCacheDir(), "t.pdf");
        // Writes a minimal one-page PDF as single bytes, enough for setData to fill in and save.
        Files.write(pdf.toPath(), "%PDF-1.4\n1 0 obj << /Type /Page /MediaBox [0 0 595 842] >> endobj\n".getBytes("ISO-8859-1"));
        File saved = new File(TestServer.app().getCacheDir(), "out.pdf");
        DJSOInterface so = new DJSOInterface();
        // The map supplies one field value, and the third argument is the path where the filled
        // document is saved.
        assertTrue(so.setData(pdf.getPath(), Collections.singletonMap("x", "1"), saved.getPath(), ""));
        // the target is a folder, so nothing is saved
        assertFalse(so.setData(pdf.getPath(), Collections.singletonMap("x", "1"), TestServer.app().getCacheDir().getPath(), ""));
    }
}
