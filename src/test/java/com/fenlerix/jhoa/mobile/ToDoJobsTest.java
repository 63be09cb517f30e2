package com.fenlerix.jhoa.mobile;

import static com.fenlerix.jhoa.mobile.ToDoGroupTest.currentList;
import static com.fenlerix.jhoa.mobile.ToDoGroupTest.main;
import static com.fenlerix.jhoa.mobile.ToDoGroupTest.start;
import static com.fenlerix.jhoa.mobile.ToDoGroupTest.next;
import static com.fenlerix.jhoa.mobile.ToDoGroupTest.rows;
import static com.fenlerix.jhoa.mobile.ToDoGroupTest.titles;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yawei.jhoa.bean.User;
import com.android.yawei.jhoa.mobile.SelectRelationActivity;
import com.android.yawei.jhoa.utils.MyApplication;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

/** To-do jobs against the stand-in server, from the tabbed home. */
@RunWith(RobolectricTestRunner.class)
public class ToDoJobsTest {
    @Before
    public void setUp() throws Exception {
        ToDoGroupTest.signIn();
    }

    @After
    public void tearDown() {
        ToDoGroupTest.closeAll();
    }

    @Test
    public void relayPassesTheToDoOnToTheChosenPerson() {
        ListView list = currentList(main(null));
        list.getAdapter().getView(4, null, list).findViewById(R.id.okButton).performClick();
        Intent intent = next();
        assertEquals("d0000000-0000-4000-8000-000000000004", intent.getStringExtra("strGuid"));
        ActivityController<SelectRelationActivity> relay = start(SelectRelationActivity.class, intent);
        TextView title = (TextView) relay.get().findViewById(R.id.detail_title);
        TestServer.waitFor(() -> title.getText().toString().equals("关于购置办公设备的签报"));
        relay.get().findViewById(R.id.LinSend).performClick();
        assertEquals("请选择联系人", ShadowToast.getTextOfLatestToast());

        User lisi = new User();
        lisi.setAdGuid(ToDoGroupTest.LISI);
        lisi.setDisplayName("李四");
        ((MyApplication) TestServer.app()).addUser(lisi);
        relay.stop().restart();
        relay.get().findViewById(R.id.LinSend).performClick();
        TestServer.waitFor(() -> "转办成功".equals(ShadowToast.getTextOfLatestToast()));
        TestServer.waitFor(() -> rows(list) == 5);
        assertFalse(titles("7c9e6679-7425-40de-944b-e07fc1f90ae7", "0").contains("关于购置办公设备的签报"));
        assertTrue(titles(ToDoGroupTest.LISI, "0").contains("关于购置办公设备的签报"));
    }
}
