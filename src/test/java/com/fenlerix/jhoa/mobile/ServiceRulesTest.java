/*
 * Robolectric tests of the server rules behind the app's jobs, run through
 * WebServiceNetworkAccess, FileUtils' chunked upload and the XML parsers against a TestServer. Two
 * users each have a guid and a database id. call turns the callback API into a blocking result,
 * and list fetches one to-do page and parses it into DBJ rows. The tests check three rules: paging
 * by send date, delivery of a note with a large attachment to its recipient, and finishing an item
 * moving it from the to-do list to the done list.
 */
package com.fenlerix.jhoa.mobile;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.android.fenlerix.jhoa.Interface.UploadBigFileCallback;
import com.android.yawei.jhoa.bean.Attachment;
import com.android.yawei.jhoa.bean.DBJ;
import com.android.yawei.jhoa.bean.InboxDetail;
import com.android.yawei.jhoa.factory.ResolveXML;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.parser.EmailListParser;
import com.android.yawei.jhoa.utils.FileUtils;
import com.android.yawei.jhoa.utils.XmlUtils;
import com.android.yawei.jhoa.webservice.WebService;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The server rules the jobs rest on, through the app's own WebServiceNetworkAccess, upload and parsers. */
@RunWith(RobolectricTestRunner.class)
public class ServiceRulesTest {
    /**
     * Each user's guid is passed as the user argument and its database id as the db or serverflag
     * argument; HDR is the sender header passed with every write call.
     */
    static final String ZHANG = "7c9e6679-7425-40de-944b-e07fc1f90ae7", ZHANG_DB = "00010000000000000001";
    static final String LI = "1b4e28ba-2fa1-41d2-883f-0016d3cca427", LI_DB = "00010000000000000002";
    static final String HDR = "<root><userguid>" + ZHANG + "</userguid><username>张三</username><devicename>t</devicename><title>t</title></root>";

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.signIn("zhangsan", "123456");
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    static String call(Consumer<WebService.Callback> op) throws InterruptedException {
        BlockingQueue<String> reply = new ArrayBlockingQueue<String>(1);
        // A null reply is stored as "null", so poll can tell a null reply apart from no reply at
        // all.
        op.accept(r -> reply.add(r == null ? "null" : r));
        // Waits up to 10 seconds; a timeout yields null and fails with "no reply".
        String r = reply.poll(10, TimeUnit.SECONDS);
        assertTrue("no reply", r != null);
        return r;
    }

    static List<DBJ> list(String user, String db, String size, String split, String sign) throws Exception {
        // The sixth argument is "1" only on the first page, when split is empty; sign "0" gives
        // the to-do list and "1" the list that finished items move to.
        String xml = call(cb -> WebServiceNetworkAccess.getNewestToDealList(size, split, user, sign, db,
                split.isEmpty() ? "1" : "0", "0", cb));
        List<DBJ> rows = new ArrayList<DBJ>();
        // "<root />" means no rows and is not parsed, so an empty list comes back.
        if (!xml.equals("<root />")) {
            XmlUtils.saxParse(xml, new EmailListParser(rows));
        }
        return rows;
    }

    @Test
    public void toDoListPagesByTheLastSendDateWithoutGapsOrRepeats() throws Exception {
        // The 50-row baseline must have at least 4 rows so that pages of 2 span several requests;
        // for example, 4 rows page as 2, 2, then empty.
        List<DBJ> all = list(ZHANG, ZHANG_DB, "50", "", "0");
        assertTrue(all.size() >= 4);
        List<String> paged = new ArrayList<String>();
        String split = "";
        while (true) {
            List<DBJ> page = list(ZHANG, ZHANG_DB, "2", split, "0");
            if (page.isEmpty()) {
                break;
            }
            assertTrue(page.size() <= 2);
            for (DBJ d : page) {
                // Every row on a later page must be strictly older than the split, the last send
                // date of the previous page, compared as strings.
                assertTrue(split.isEmpty() || d.getSenddate().compareTo(split) < 0);
                paged.add(d.getSenddate());
            }
            split = page.get(page.size() - 1).getSenddate();
        }
        List<String> newestFirst = new ArrayList<String>(paged);
        Collections.sort(newestFirst, Collections.reverseOrder());
        // Paged dates must already be newest first, and their count must equal the baseline, which
        // rules out both gaps and repeats.
        assertEquals(newestFirst, paged);
        assertEquals(all.size(), paged.size());
    }

    @Test
    public void aNoteWithChunkedAttachmentReachesItsRecipient() throws Exception {
        File file = File.createTempFile("big", ".bin");
        // 2,500,000 bytes from a seeded Random make the attachment large and its content
        // repeatable, so it can be checked byte for byte after download.
        byte[] data = new byte[2_500_000];
        new Random(7).nextBytes(data);
        Files.write(file.toPath(), data);
        Attachment att = new Attachment();
        att.setAttUrl(file.getAbsolutePath());
        att.setAttFileNameString("大文件.bin");
        BlockingQueue<String> folder = new ArrayBlockingQueue<String>(1);
        FileUtils.UpLoadBigFile(Collections.singletonList(att), "0", new UploadBigFileCallback() {
            public void BigFileUpSucceed(String reply, String fileGuid, String tag) {
                // The uploaded file's guid becomes the attachfolder of the note; an error is
                // prefixed so it cannot be taken for a guid.
                folder.add(fileGuid);
            }

            public void BigFileUpError(String error, String tag) {
                folder.add("error " + error);
            }
        });
        String attachFolder = folder.poll(20, TimeUnit.SECONDS);
        assertFalse(attachFolder.startsWith("error"));

        // The note goes to LI, on LI's database through serverflag, and is stored in the sender's
        // database through dbName.
        String mail = "<Mail><dispatchPerson>张三</dispatchPerson><dispatchPersonGuid>" + ZHANG + "</dispatchPersonGuid>"
                + "<Title>季度报告</Title><Content><![CDATA[请查收]]></Content><zsOrg>李四</zsOrg><zsOrgAdGuid>" + LI
                + "</zsOrgAdGuid><sysflag>0</sysflag><serverflag>" + LI_DB + "</serverflag><returnguid></returnguid><attachfolder>"
                + attachFolder + "</attachfolder><dbName>" + ZHANG_DB + "</dbName></Mail>";
        // Adding returns the note's guid; sending it must answer "1".
        String guid = call(cb -> WebServiceNetworkAccess.AddNotePaperForBigAttach(mail, HDR, cb));
        assertEquals("1", call(cb -> WebServiceNetworkAccess.SendNotePaper(guid, ZHANG_DB, HDR, cb)));

        DBJ received = null;
        // The recipient's to-do list must hold the note with type "290".
        for (DBJ d : list(LI, LI_DB, "50", "", "0")) {
            if (d.getTitle().equals("季度报告")) {
                received = d;
            }
        }
        assertEquals("290", received.getType());
        // The recipient opens the note by guid and must get the original file name and bytes back
        // from the attachment URL.
        InboxDetail note = ResolveXML.parseInbox(call(cb -> WebServiceNetworkAccess.GetNotePaperInfoByGUID(
                guid, LI_DB, LI, "李四", cb))).get(0);
        Attachment served = note.getAttachment().getList().get(0);
        assertEquals("大文件.bin", served.getAttFileNameString());
        try (InputStream in = new URL(served.getAttUrl()).openStream()) {
            assertArrayEquals(data, in.readAllBytes());
        }
    }

    @Test
    public void finishingMovesTheItemToTheDoneList() throws Exception {
        DBJ first = list(ZHANG, ZHANG_DB, "50", "", "0").get(0);
        // Finishing answers "1", and the guid must then appear only in the sign "1" list.
        String done = call(cb -> WebServiceNetworkAccess.UpdateFinishDealList(first.getGuid(), ZHANG_DB, HDR, cb));
        assertEquals("1", done);
        assertTrue(list(ZHANG, ZHANG_DB, "50", "", "0").stream().noneMatch(d -> d.getGuid().equals(first.getGuid())));
        assertTrue(list(ZHANG, ZHANG_DB, "50", "", "1").stream().anyMatch(d -> d.getGuid().equals(first.getGuid())));
    }
}
