package com.fenlerix.jhoa.mobile;

import static com.fenlerix.jhoa.mobile.ContactsAndNotesSideTest.names;
import static com.fenlerix.jhoa.mobile.ContactsAndNotesSideTest.rows;
import static com.fenlerix.jhoa.mobile.ToDoGroupTest.LISI;
import static com.fenlerix.jhoa.mobile.ToDoGroupTest.currentList;
import static com.fenlerix.jhoa.mobile.ToDoGroupTest.opened;
import static com.fenlerix.jhoa.mobile.ToDoGroupTest.titles;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Environment;
import android.support.v4.app.Fragment;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.fenlerix.jhoa.mobile.MainActivity;
import com.android.fenlerix.jhoa.mobile.MyPersonListActivity;
import com.android.yawei.jhoa.bean.DBJ;
import com.android.yawei.jhoa.detail.DBJDetailActivity;
import com.android.yawei.jhoa.detail.ViewFileActivity;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.mobile.AituationActivity;
import com.android.yawei.jhoa.mobile.GroupPersonListActivity;
import com.android.yawei.jhoa.mobile.ReissueActivity;
import com.android.yawei.jhoa.mobile.SDFileListActivity;
import com.android.yawei.jhoa.mobile.SelectPersonListActivity;
import com.android.yawei.jhoa.mobile.SendSMSActivity;
import com.android.yawei.jhoa.mobile.WriteEmailActivity;
import com.android.yawei.jhoa.utils.Constants;
import com.fenlerix.android.appframework.controls.TabPageControl;

import java.io.File;
import java.nio.file.Files;
import java.util.List;
import java.util.Random;
import java.util.stream.Collectors;

import officeserver.OfficeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Note jobs against the stand-in server, from the tabbed home as a user runs them. */
@RunWith(RobolectricTestRunner.class)
public class NotesJobsTest {
    /**
     * Guids of a draft and an outbox note in the server's data. DRAFT is deleted and looked up in
     * the note table; SENT is the guid the outbox actions pass on.
     */
    static final String DRAFT = "b0000000-0000-4000-8000-000000000003", SENT = "b0000000-0000-4000-8000-000000000004";
    /**
     * Folder on external storage whose files the file picker offers; created again for each test.
     */
    File docs;

    @Before
    public void setUp() throws Exception {
        ToDoGroupTest.signIn();
        // Marked mounted so the app can read and write external storage here.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        docs = new File(Environment.getExternalStorageDirectory(), "docs");
        docs.mkdirs();
    }

    @After
    public void tearDown() {
        ToDoGroupTest.closeAll();
    }

    /**
     * Clears the sign-in flag before signing in as another account; every account switch in these
     * tests goes through here.
     */
    static void signIn(String user) {
        Constants.isLogin = false;
        TestServer.signIn(user, "123456");
    }

    /** Waits for the toast, then clears it so that the next wait sees only a new one. */
    static void toast(String text) {
        ContactsAndNotesSideTest.toast(text);
        ShadowToast.reset();
    }

    static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    /** Closes the screens that finished (or all homes), as the system does once the user is back. */
    static void tidy(boolean homes) {
        // && binds tighter than ||, so an entry closes when its activity is finishing, or when
        // homes is set and it is a MainActivity. Only then do the lifecycle calls run, and
        // destroy() returns the controller, so != null holds and exactly those entries leave
        // opened.
        opened.removeIf(c -> (c.get().isFinishing() || homes && c.get() instanceof MainActivity) && c.pause().stop().destroy() != null);
    }

    static <T extends Activity> ActivityController<T> start(Class<T> cls, Intent intent) {
        // Finished screens are closed before each new screen starts.
        tidy(false);
        return ToDoGroupTest.start(cls, intent);
    }

    /** A home on one list (sign "0" to-do, "2" outbox, "3" drafts; typecode "3" notes only); earlier homes close first. */
    static MainActivity home(String sign, String typecode) {
        // Every home closes first, so currentList reads the list of the home just started; null
        // extras are passed as they are.
        tidy(true);
        return start(MainActivity.class, new Intent().putExtra("sign", sign).putExtra("typecode", typecode)).get();
    }

    static ListView list(String sign, String typecode) {
        return currentList(home(sign, typecode));
    }

    /** Opens the screen the app started last. */
    static Intent started(Class<?> cls) {
        Intent intent = ToDoGroupTest.next();
        // Fails here if the app started a different screen than expected.
        assertEquals(cls.getName(), intent.getComponent().getClassName());
        return intent;
    }

    /**
     * Keeps the controller for callers that later resume the screen through back() or pick();
     * open() needs only the activity.
     */
    static <T extends Activity> ActivityController<T> screen(Class<T> cls) {
        return start(cls, started(cls));
    }

    static <T extends Activity> T open(Class<T> cls) {
        return screen(cls).get();
    }

    static <T extends Activity> T tap(ListView list, int row, Class<T> cls) {
        // Clicks with a freshly inflated row view, then builds the screen that click started.
        list.performItemClick(list.getAdapter().getView(row, null, list), row, row);
        return open(cls);
    }

    static void click(Activity a, int id) {
        a.findViewById(id).performClick();
    }

    static void confirm() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
    }

    static void back(ActivityController<?> screen) {
        // Destroys the finished pickers first, then pauses, stops, restarts and resumes the screen
        // below, as when the user comes back to it.
        tidy(false);
        screen.pause().stop().restart().resume();
    }

    /** Compose from the home's create button, with a title and a body. */
    static ActivityController<WriteEmailActivity> compose(String title, String body) {
        // A home with no list extras; its create button starts the compose screen.
        click(home(null, null), R.id.linCreateFile);
        ActivityController<WriteEmailActivity> c = start(WriteEmailActivity.class, ToDoGroupTest.next());
        ((EditText) c.get().findViewById(R.id.et_title)).setText(title);
        ((EditText) c.get().findViewById(R.id.et_content)).setText(body);
        return c;
    }

    /** Picks one person of the directory in the recipient picker. */
    static void pick(ActivityController<?> screen, int person) {
        click(screen.get(), R.id.ibtn_addreceiver);
        SelectPersonListActivity picker = open(SelectPersonListActivity.class);
        // The all-people button opens the full directory. After the chosen row is tapped, that
        // list is finished and the picker confirmed, leaving the choice on the composing screen.
        click(picker, R.id.text_all);
        MyPersonListActivity all = open(MyPersonListActivity.class);
        ListView people = ContactsAndNotesSideTest.loadedList(all, R.id.listView);
        people.performItemClick(null, person, person);
        all.finish();
        click(picker, R.id.LinOk);
        back(screen);
    }

    /** Picks docs/name in the file picker. */
    static void attach(ActivityController<WriteEmailActivity> compose, String name) {
        click(compose.get(), R.id.lin_attach);
        ListView files = (ListView) open(SDFileListActivity.class).findViewById(R.id.listView);
        // Row 0 is tapped first, then each row whose item equals name as a string.
        files.performItemClick(null, 0, 0);
        for (int i = 0; i < files.getCount(); i++) {
            if (name.equals(files.getItemAtPosition(i))) {
                files.performItemClick(null, i, i);
            }
        }
        back(compose);
    }

    static ViewFileActivity note(ListView box, int row) {
        ViewFileActivity note = tap(box, row, ViewFileActivity.class);
        // Details load after the screen opens, so this waits until the title is filled.
        TestServer.waitFor(() -> text(note, R.id.detail_title).length() > 0);
        return note;
    }

    @Test
    public void zhangsanDraftsAndSendsANoteWithTwoFilesAndLisiReadsAndRepliesToIt() throws Exception {
        // 1536 × 1024 = 1,572,864 bytes of seeded random data. Every run writes the same file, and
        // the downloaded copy can be compared byte for byte.
        byte[] plan = new byte[1536 * 1024];
        new Random(1).nextBytes(plan);
        Files.write(new File(docs, "plan.pdf").toPath(), plan);
        Files.write(new File(docs, "photo.jpg").toPath(), "photo".getBytes());
        ActivityController<WriteEmailActivity> compose = compose("周报材料", "李四：\n材料见附件。");
        click(compose.get(), R.id.lin_send);
        // Sending without a recipient is refused with a toast.
        toast("请选择收件人");
        pick(compose, 1);
        attach(compose, "plan.pdf");
        attach(compose, "photo.jpg");
        assertEquals(2, ((ListView) compose.get().findViewById(R.id.listview_attachment)).getCount());
        click(compose.get(), R.id.lin_save);
        toast("已成功保存到草稿箱");

        ListView drafts = list("3", null);
        assertEquals("周报材料", ToDoGroupTest.title(drafts, 0));
        // Kept for the read-status screen at the end of the test.
        String guid = ((DBJ) drafts.getItemAtPosition(0)).getGuid();
        ViewFileActivity draft = note(drafts, 0);
        assertEquals("李四", text(draft, R.id.detail_receivePerson));
        // Linfile holds one child per attachment, so 2 means both files were saved with the draft.
        assertEquals(2, ((LinearLayout) draft.findViewById(R.id.Linfile)).getChildCount());
        click(draft, R.id.linsend);
        confirm();
        toast("发送成功");

        signIn("lisi");
        // The notes-only to-do home (typecode "3") lists the note first; the full to-do list
        // (typecode "0") opens it in DBJDetailActivity.
        assertEquals("周报材料", ToDoGroupTest.title(list("0", "3"), 0));
        DBJDetailActivity got = tap(list("0", "0"), 0, DBJDetailActivity.class);
        TestServer.waitFor(() -> text(got, R.id.detail_title).equals("周报材料"));
        // The body's line break reaches the WebView as <br/>.
        assertEquals("李四：<br/>材料见附件。", shadowOf((WebView) got.findViewById(R.id.db_webview)).getLastLoadData().data);
        ((LinearLayout) ((LinearLayout) got.findViewById(R.id.Linfile)).getChildAt(0)).getChildAt(0).performClick();
        toast("打开文件失败，无法找到此文件的相关应用！");
        File[] temp = new File(Environment.getExternalStorageDirectory(), "jhoaMobile/temp").listFiles();
        assertArrayEquals(plan, Files.readAllBytes(new File(temp[0], "plan.pdf").toPath()));
        // Replying asks for confirmation, then opens the compose screen with the title prefixed by
        // "RE:".
        click(got, R.id.reply);
        confirm();
        WriteEmailActivity reply = open(WriteEmailActivity.class);
        assertEquals("RE:周报材料", text(reply, R.id.et_title));
        ((EditText) reply.findViewById(R.id.et_content)).getText().insert(0, "收到，谢谢。\n");
        click(reply, R.id.lin_send);
        toast("发送成功");

        signIn("zhangsan");
        ListView inbox = list("0", "3");
        assertEquals("RE:周报材料", ToDoGroupTest.title(inbox, 0));
        DBJDetailActivity re = tap(inbox, 0, DBJDetailActivity.class);
        TestServer.waitFor(() -> text(re, R.id.detail_title).equals("RE:周报材料"));
        // The reply carries the new line, then the original body, and both attachments.
        assertEquals("收到，谢谢。<br/>李四：<br/>材料见附件。", shadowOf((WebView) re.findViewById(R.id.db_webview)).getLastLoadData().data);
        assertEquals(2, ((LinearLayout) re.findViewById(R.id.Linfile)).getChildCount());
        // The read-status screen for the saved draft guid shows one recipient, who has read it.
        ListView readers = ContactsAndNotesSideTest.loadedList(start(AituationActivity.class, new Intent().putExtra("guid", guid)).get(), R.id.listView);
        assertEquals(List.of("已阅读"), names(readers, R.id.aituation_status));
    }

    @Test
    public void modifyingADraftRemovesAnUploadedFileAndSendsIt() throws Exception {
        Files.write(new File(docs, "a.txt").toPath(), "a".getBytes());
        ActivityController<WriteEmailActivity> first = compose("草稿", "正文");
        pick(first, 1);
        attach(first, "a.txt");
        click(first.get(), R.id.lin_save);
        toast("已成功保存到草稿箱");
        ViewFileActivity draft = note(list("3", null), 0);
        click(draft, R.id.linmodify);
        WriteEmailActivity modify = open(WriteEmailActivity.class);
        assertEquals("草稿", text(modify, R.id.et_title));
        ListView files = (ListView) modify.findViewById(R.id.listview_attachment);
        // Deleting the attachment in the modify screen empties its list and removes the file's row
        // from the server's att table.
        files.getAdapter().getView(0, null, files).findViewById(R.id.ibtn_delete).performClick();
        toast("删除成功");
        assertEquals(0, files.getCount());
        assertEquals(0, rows("att").stream().filter(r -> "a.txt".equals(r.get("name"))).count());
        ((EditText) modify.findViewById(R.id.et_title)).setText("草稿改");
        click(modify, R.id.lin_send);
        toast("发送成功");
        // Sending the modified draft also closes the draft view it came from.
        assertTrue(draft.isFinishing());
        // The recipient's n1 list now starts with the new title.
        assertEquals("[草稿改, 会议室预订确认, 节前安全检查提醒]", titles(LISI, "n1"));
    }

    @Test
    public void aDraftDeletedElsewhereFailsToSendOrDeleteWithoutClosing() {
        ListView drafts = list("3", null);
        // Deletes the draft on the server as its owner before the draft screen opens, so the
        // screen finds no data.
        ToDoGroupTest.server(cb -> WebServiceNetworkAccess.DeleteMyNotePaperByGuid(DRAFT, "", ToDoJobsTest.ZHANG, ToDoJobsTest.HDR, cb));
        ViewFileActivity draft = tap(drafts, 0, ViewFileActivity.class);
        toast("暂无数据");
        click(draft, R.id.linsend);
        confirm();
        toast("发送失败");
        click(draft, R.id.lindelete);
        confirm();
        toast("删除失败");
        // Neither failed send nor failed delete closes the screen.
        assertFalse(draft.isFinishing());
    }

    @Test
    public void aReceiverRemovedFromAReopenedDraftStaysRemoved() {
        ActivityController<WriteEmailActivity> first = compose("草稿", "正文");
        pick(first, 1);
        click(first.get(), R.id.lin_save);
        toast("已成功保存到草稿箱");
        click(note(list("3", null), 0), R.id.linmodify);
        ActivityController<WriteEmailActivity> modify = screen(WriteEmailActivity.class);
        GridView to = (GridView) modify.get().findViewById(R.id.gridview);
        // Adding row 2 gives two receivers. Tapping the second cell removes it, and adding row 3
        // must not bring it back.
        pick(modify, 2);
        assertEquals(List.of("李四", "王五"), names(to, R.id.tv_name));
        to.getAdapter().getView(1, null, to).findViewById(R.id.rl_container).performClick();
        pick(modify, 3);
        assertEquals(List.of("李四", "赵六"), names(to, R.id.tv_name));
    }

    @Test
    public void anOutboxNoteOffersItsActionsAndResendsToTheSameRecipients() {
        ListView sent = list("2", null);
        ViewFileActivity note = note(sent, 0);
        assertEquals("李四", text(note, R.id.detail_receivePerson));
        // All four outbox actions are visible.
        for (int id : new int[]{R.id.linCHZ, R.id.linReissue, R.id.sendSMS, R.id.linCopy}) {
            assertEquals(View.VISIBLE, note.findViewById(id).getVisibility());
        }
        click(note, R.id.linReissue);
        // Reissue and SMS screens both get this note's guid.
        assertEquals(SENT, started(ReissueActivity.class).getStringExtra("guid"));
        click(note, R.id.sendSMS);
        assertEquals(SENT, started(SendSMSActivity.class).getStringExtra("guid"));
        click(note, R.id.linCopy);
        WriteEmailActivity copy = open(WriteEmailActivity.class);
        GridView to = (GridView) copy.findViewById(R.id.gridview);
        assertEquals("李四", ((TextView) to.getAdapter().getView(0, null, to).findViewById(R.id.tv_name)).getText().toString());
        // The copy opens with the same receiver and is closed without sending.
        copy.finish();
        click(note, R.id.linsend);
        confirm();
        toast("发送成功");
        assertTrue(note.isFinishing());
        // After resending, exactly one receipt for SENT is not marked deleted, and its status is
        // "1".
        assertEquals(List.of("1"), rows("receipt").stream().filter(r -> SENT.equals(r.get("note")) && !"1".equals(r.get("del")))
                .map(r -> r.get("status")).collect(Collectors.toList()));
    }

    @Test
    public void deletingOwnOrReceivedNotesClosesTheNoteEvenWithoutAHome() {
        ListView drafts = list("3", null);
        ViewFileActivity draft = note(drafts, 0);
        click(draft, R.id.lindelete);
        confirm();
        toast("删除成功");
        assertTrue(draft.isFinishing());
        // The still-open home's draft list refreshes to empty. tidy(true) then closes every home,
        // so the received note below opens with none behind it.
        TestServer.waitFor(() -> ToDoGroupTest.rows(drafts) == 0);
        tidy(true);
        ViewFileActivity got = start(ViewFileActivity.class, new Intent().putExtra("guid", "c0000000-0000-4000-8000-000000000001")
                .putExtra("status", "1").putExtra("viewstatus", "1")).get();
        TestServer.waitFor(() -> text(got, R.id.detail_receivePerson).equals("李四"));
        click(got, R.id.lindelete);
        confirm();
        toast("删除成功");
        assertTrue(got.isFinishing());
        // The n1 list for the first account's guid has lost the deleted note.
        assertEquals("[节前安全检查提醒]", titles("7c9e6679-7425-40de-944b-e07fc1f90ae7", "n1"));
        // The draft is gone from the note table too.
        assertEquals(0, rows("note").stream().filter(r -> DRAFT.equals(r.get("guid"))).count());
    }

    @Test
    public void forwardingANoteSendsTheOriginalContentUnchanged() {
        ListView todo = list("0", "3");
        DBJDetailActivity got = tap(todo, 0, DBJDetailActivity.class);
        TestServer.waitFor(() -> text(got, R.id.detail_title).equals("周五例会材料请提前准备"));
        click(got, R.id.zf);
        ActivityController<WriteEmailActivity> fwd = screen(WriteEmailActivity.class);
        pick(fwd, 3);
        click(fwd.get(), R.id.lin_send);
        toast("发送成功");
        // The forwarded copy is the note row addressed to the picked person; its content must
        // match the original HTML exactly.
        String content = rows("note").stream().filter(r -> "赵六".equals(r.get("zsorg"))).findFirst().get().get("content");
        assertEquals("<p>张三：周五例会的材料请于周四下班前发给我，谢谢。</p>", content);
    }

    @Test
    public void failedOrOfflineSavesSayWhyAndALaterSaveStillWorks() throws Exception {
        ActivityController<WriteEmailActivity> c = compose("稍后保存", "正文");
        pick(c, 1);
        ConnectivityManager cm = (ConnectivityManager) TestServer.app().getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, saving fails with a network toast.
        shadowOf(cm).setDefaultNetworkActive(false);
        click(c.get(), R.id.lin_save);
        toast("网络异常,请重新操作");
        shadowOf(cm).setDefaultNetworkActive(true);
        int port = TestServer.server.port();
        // Only the server stops and its port is kept, so this save fails. Restarting on the same
        // port lets the next save reach the address the app already uses.
        TestServer.server.stop();
        click(c.get(), R.id.lin_save);
        toast("保存失败");
        TestServer.server = OfficeServer.start(port);
        click(c.get(), R.id.lin_save);
        toast("已成功保存到草稿箱");
        assertEquals("稍后保存", ToDoGroupTest.title(list("3", null), 0));
    }

    @Test
    public void contactsTabAndItsButtonOpenTheGroupList() {
        TabPageControl tabs = (TabPageControl) home(null, null).findViewById(R.id.mainTabControl);
        // Tab 4 starts GroupPersonListActivity, whose loaded list has four rows. The contacts
        // button inside that tab's fragment starts it again.
        tabs.GetmPager().setCurrentItem(4);
        GroupPersonListActivity contacts = open(GroupPersonListActivity.class);
        assertEquals(4, ContactsAndNotesSideTest.loadedList(contacts, R.id.listView).getCount());
        ((Fragment) tabs.GetCurrentFragment()).getView().findViewById(R.id.text_contacts).performClick();
        started(GroupPersonListActivity.class);
    }
}
