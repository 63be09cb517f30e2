/*
 * Drives the contact, recipient-picker and note screens against TestServer with zhangsan signed
 * in, and checks both what the lists show and which rows the server stores. Each test starts the
 * server and clears the application's selected users and the picker's confirmation flag, because
 * both values outlive any one activity. Tear-down stops the server again. Helpers open activities
 * with string extras, wait for a list to fill, read one text view per row and match toasts. One
 * helper reads OfficeServer's private store by reflection to inspect the tables a screen wrote.
 */
package com.fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.android.fenlerix.jhoa.mobile.MainActivity;
import com.android.fenlerix.jhoa.mobile.MyPersonListActivity;
import com.android.yawei.jhoa.bean.User;
import com.android.yawei.jhoa.mobile.AituationActivity;
import com.android.yawei.jhoa.mobile.FileRollBackActivity;
import com.android.yawei.jhoa.mobile.GroupPersonListActivity;
import com.android.yawei.jhoa.mobile.NotePaperToSuperviseActivity;
import com.android.yawei.jhoa.mobile.SelectPersonListActivity;
import com.android.yawei.jhoa.mobile.SendSMSActivity;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.MyApplication;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import officeserver.OfficeServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ContactsAndNotesSideTest {
    /**
     * Guids that the tests match against server rows and pass as extras to pick particular users
     * and notes.
     */
    static final String ZHAOLIU = "16fd2706-8baf-433b-82eb-8c7fada847da", LISI = "1b4e28ba-2fa1-41d2-883f-0016d3cca427";
    static final String RECEIVED_NOTE = "b0000000-0000-4000-8000-000000000001", TWO_READERS_NOTE = "b0000000-0000-4000-8000-000000000002";
    MyApplication app;

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.signIn("zhangsan", "123456");
        app = (MyApplication) TestServer.app();
        // Selection and IsOkSelectPerson are shared application state. Without this reset, one
        // test's picks would carry into the next.
        app.removeAllUser();
        Constants.IsOkSelectPerson = false;
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // setup() runs create, start and resume, so the returned activity already has its views
        // and has begun loading.
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    static <T extends Activity> T open(Class<T> screen, String... extras) {
        Intent intent = new Intent(TestServer.app(), screen);
        // Extras are read as name, value pairs. An odd count throws ArrayIndexOutOfBoundsException
        // when the loop reaches the last name.
        for (int i = 0; i < extras.length; i += 2) intent.putExtra(extras[i], extras[i + 1]);
        return open(screen, intent);
    }

    static ListView loadedList(Activity a, int id) {
        ListView list = (ListView) a.findViewById(id);
        // The condition needs both an adapter and at least one row, so a server answer with no
        // rows never satisfies it.
        TestServer.waitFor(() -> list.getAdapter() != null && list.getCount() > 0);
        return list;
    }

    static List<String> names(AbsListView list, int id) {
        List<String> names = new ArrayList<>();
        // Each row is built fresh through the adapter with no recycled view, and the TextView with
        // the given id is read. The list therefore need not be laid out.
        for (int i = 0; i < list.getCount(); i++) names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(id)).getText().toString());
        return names;
    }

    static void toast(String text) {
        // Only the latest toast is compared, so a toast with the same text still held by
        // ShadowToast matches at once. aFailedReadStatusRefreshStopsTheSpinner calls
        // ShadowToast.reset between its two checks for this reason.
        TestServer.waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    List<String> selected() {
        return app.getSelectedUsers().stream().map(User::getDisplayName).collect(Collectors.toList());
    }

    @SuppressWarnings("unchecked")
    static List<Map<String, String>> rows(String kind) {
        try {
            Field f = OfficeServer.class.getDeclaredField("store");
            f.setAccessible(true);
            Object store = f.get(TestServer.server);
            Field t = store.getClass().getDeclaredField("tables");
            t.setAccessible(true);
            return ((Map<String, List<Map<String, String>>>) t.get(store)).getOrDefault(kind, new ArrayList<>());
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    @Test
    public void pickRecipientsFromAGroupAndFromTheDirectory() {
        SelectPersonListActivity picker = open(SelectPersonListActivity.class);
        ListView groups = loadedList(picker, R.id.listView);
        assertEquals(List.of("办公室", "财政局", "市领导", "常用联系人"), names(groups, R.id.Group_Name));
        // Tapping group position 1 selects its members. The wait below expects the application's
        // selection to be exactly 王五.
        groups.performItemClick(null, 1, 1);
        TestServer.waitFor(() -> selected().equals(List.of("王五")));
        picker.findViewById(R.id.text_all).performClick();
        // The directory screen was started by the picker, so it is built here from the intent the
        // picker recorded.
        MyPersonListActivity all = open(MyPersonListActivity.class, shadowOf(picker).getNextStartedActivity());
        ListView people = loadedList(all, R.id.listView);
        assertEquals(List.of("张三", "李四", "王五", "赵六"), names(people, R.id.user_Name));
        // Position 3 is 赵六, who joins 王五 in the selection. Finishing the directory leaves the
        // picker on top again.
        people.performItemClick(null, 3, 3);
        all.finish();
        // OK finishes the picker, sets Constants.IsOkSelectPerson and keeps the combined selection
        // of 王五 and 赵六.
        picker.findViewById(R.id.LinOk).performClick();
        assertTrue(picker.isFinishing());
        assertTrue(Constants.IsOkSelectPerson);
        assertEquals(List.of("王五", "赵六"), selected());
    }

    @Test
    public void cancellingThePickerRestoresTheEarlierSelection() {
        User lisi = new User();
        lisi.setAdGuid(LISI);
        lisi.setDisplayName("李四");
        app.addUser(lisi);
        // Built through a controller so the test can destroy it later, which is where the cancel
        // is judged.
        ActivityController<SelectPersonListActivity> controller = Robolectric.buildActivity(SelectPersonListActivity.class).setup();
        SelectPersonListActivity picker = controller.get();
        // Group 2 adds 赵六 to 李四, who was put into the selection before the picker opened.
        loadedList(picker, R.id.listView).performItemClick(null, 2, 2);
        TestServer.waitFor(() -> selected().equals(List.of("李四", "赵六")));
        ListView people = loadedList(open(MyPersonListActivity.class, "guid", ""), R.id.listView);
        // Opened with an empty guid, the directory shows one check flag per person in directory
        // order. Only the two selected people read true.
        assertEquals(List.of("false", "true", "false", "true"), names(people, R.id.ischeck));
        // Back, then destroy, must leave the flag false and restore the selection to the single
        // user added earlier.
        picker.findViewById(R.id.LinTopBack).performClick();
        controller.destroy();
        assertFalse(Constants.IsOkSelectPerson);
        assertEquals(List.of("李四"), selected());
    }

    @Test
    public void contactsGoFromAGroupToItsPeopleAndDownAPath() {
        GroupPersonListActivity contacts = open(GroupPersonListActivity.class);
        // Position 3 is the last group, 常用联系人, and tapping it starts a member list screen.
        loadedList(contacts, R.id.listView).performItemClick(null, 3, 3);
        MyPersonListActivity group = open(MyPersonListActivity.class, shadowOf(contacts).getNextStartedActivity());
        ListView people = loadedList(group, R.id.listView);
        assertEquals(List.of("李四", "赵六"), names(people, R.id.user_Name));
        // The second row's moreImage drills into that person's path. The title changes to the path
        // and the list narrows to its members.
        people.getAdapter().getView(1, null, people).findViewById(R.id.moreImage).performClick();
        TestServer.waitFor(() -> "市政府/领导".equals(((TextView) group.findViewById(R.id.text_title)).getText().toString()));
        TestServer.waitFor(() -> names(people, R.id.user_Name).equals(List.of("赵六")));
        // The first back returns from the path to the group's members and keeps the screen open.
        // The second back finishes it.
        group.onBackPressed();
        TestServer.waitFor(() -> names(people, R.id.user_Name).equals(List.of("李四", "赵六")));
        assertFalse(group.isFinishing());
        group.onBackPressed();
        assertTrue(group.isFinishing());
    }

    @Test
    public void noteToSupervisionFromTheToDoMenuTakesOneRecipientAndCreatesTheirTodo() {
        MainActivity main = open(MainActivity.class, new Intent());
        ListView todo = ToDoGroupTest.currentList(main);
        assertEquals("周五例会材料请提前准备", ToDoGroupTest.title(todo, 1));
        // Opens the to-do menu on row 1 and picks entry 3, which starts a screen for a result
        // carrying that note's guid as baseguid.
        ToDoJobsTest.menu(todo, 1, 3);
        ShadowActivity.IntentForResult pick = shadowOf(main).getNextStartedActivityForResult();
        assertEquals(RECEIVED_NOTE, pick.intent.getStringExtra("baseguid"));
        NotePaperToSuperviseActivity screen = open(NotePaperToSuperviseActivity.class, pick.intent);
        ListView groups = loadedList(screen, R.id.listView);
        // OK is tried three times: with nobody, with a group of two, and with only 赵六. Only the
        // last attempt is accepted.
        screen.findViewById(R.id.LinOk).performClick();
        toast("请选择接收人!");
        groups.performItemClick(null, 0, 0);
        TestServer.waitFor(() -> selected().size() == 2);
        screen.findViewById(R.id.LinOk).performClick();
        toast("转督查只能选择一个接收人!");
        // Tapping group 0 a second time clears its two people, and group 2 then leaves 赵六 alone in
        // the selection.
        groups.performItemClick(null, 0, 0);
        groups.performItemClick(null, 2, 2);
        TestServer.waitFor(() -> selected().equals(List.of("赵六")));
        screen.findViewById(R.id.LinOk).performClick();
        TestServer.waitFor(screen::isFinishing);
        // The finished screen's result code and intent are handed to main with receiveResult. Main
        // then shows the success toast and reloads its list to 5 rows.
        shadowOf(main).receiveResult(pick.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        toast("转督查成功");
        TestServer.waitFor(() -> ToDoGroupTest.rows(todo) == 5);
        assertTrue(rows("todo").stream().anyMatch(r -> ZHAOLIU.equals(r.get("owner")) && RECEIVED_NOTE.equals(r.get("fileguid"))
                && "周五例会材料请提前准备".equals(r.get("title")) && "0".equals(r.get("sign"))));
    }

    @Test
    public void smsReminderGoesToAllOrOnlyTheUnread() {
        SendSMSActivity sms = open(SendSMSActivity.class, "guid", TWO_READERS_NOTE);
        EditText content = (EditText) sms.findViewById(R.id.content);
        TestServer.waitFor(() -> content.getText().toString().contains("节前安全检查提醒"));
        content.setText("请查阅便笺");
        // radioUnread limits the reminder to recipients who have not read the note, so only 李四
        // receives it.
        sms.findViewById(R.id.radioUnread).performClick();
        sms.findViewById(R.id.send).performClick();
        toast("发送成功");
        // Advances the main looper by 200 ms. The screen is asserted finishing only after that.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        assertTrue(sms.isFinishing());
        assertEquals(List.of(LISI), rows("sms").stream().map(r -> r.get("to")).collect(Collectors.toList()));
        // A second send with the default choice goes to both readers, so the sms table grows from
        // 1 row to 3 (1 + 2).
        sms = open(SendSMSActivity.class, "guid", TWO_READERS_NOTE);
        EditText text = (EditText) sms.findViewById(R.id.content);
        TestServer.waitFor(() -> text.length() > 0);
        sms.findViewById(R.id.send).performClick();
        TestServer.waitFor(() -> rows("sms").size() == 3);
    }

    @Test
    public void readStatusShowsEachRecipientsState() {
        ListView list = loadedList(open(AituationActivity.class, "guid", TWO_READERS_NOTE), R.id.listView);
        // Rows follow recipient order, each paired with its read or delivered status.
        assertEquals(List.of("张三", "李四"), names(list, R.id.aituation_name));
        assertEquals(List.of("已阅读", "已送达"), names(list, R.id.aituation_status));
    }

    @Test
    public void aFailedReadStatusRefreshStopsTheSpinner() throws Exception {
        // An unknown guid makes the first load fail with a toast. The reset clears that toast, so
        // the check after the refresh needs a new one.
        AituationActivity screen = open(AituationActivity.class, "guid", "no-such-note");
        toast("获取数据失败！");
        ShadowToast.reset();
        SwipeRefreshLayout swip = (SwipeRefreshLayout) screen.findViewById(R.id.swip_index);
        // The refresh listener is private to SwipeRefreshLayout. It is read by reflection and
        // called as a pull would call it, with the spinner already showing.
        Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        swip.setRefreshing(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(swip)).onRefresh();
        toast("获取数据失败！");
        // The failed refresh must also switch the spinner off.
        assertFalse(swip.isRefreshing());
    }

    @Test
    public void recallStatusListsTheReceiptsOrSaysThereAreNone() {
        // Opens receipts for the two-reader note with rollbackStatus 0 and docType 290. The status
        // text is shown in brackets.
        FileRollBackActivity screen = open(FileRollBackActivity.class, "strGuid", TWO_READERS_NOTE, "rollbackStatus", "0", "docType", "290");
        ListView list = loadedList(screen, R.id.listView);
        assertEquals(List.of("张三", "李四"), names(list, R.id.filerollback_title));
        assertEquals(List.of("[已阅读]", "[已送达]"), names(list, R.id.filerollback_status));
        // A note with no receipts shows the 暂无数据 toast instead of rows.
        open(FileRollBackActivity.class, "strGuid", "no-such-note", "rollbackStatus", "0", "docType", "290");
        toast("暂无数据");
    }
}
