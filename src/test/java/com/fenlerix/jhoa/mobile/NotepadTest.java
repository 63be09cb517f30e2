/*
 * Tests the notepad list and its editor for a signed-in user on TestServer; other tests use the
 * static helpers too. edit() opens the editor from the intent the notepad itself started, for a
 * new note or a tapped row, then fills title and content and saves. Each notepad() call builds a
 * new list screen, so titles show what is saved at that moment. Tests cover blank titles,
 * newest-first order, edits in place, search, deletion and notes kept per user.
 */
package com.fenlerix.jhoa.mobile;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import com.android.yawei.jhoa.mobile.EditNotePadActivity;
import com.android.yawei.jhoa.mobile.NotepadActivity;
import com.android.yawei.jhoa.utils.Constants;

import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NotepadTest {

    @Before
    public void setUp() throws Exception {
        TestServer.start();
        TestServer.signIn("zhangsan", "123456");
    }

    @After
    public void tearDown() {
        TestServer.stop();
    }

    static NotepadActivity notepad() {
        return Robolectric.buildActivity(NotepadActivity.class).setup().get();
    }

    static ListView list(NotepadActivity notepad) {
        return (ListView) notepad.findViewById(R.id.savenotepad);
    }

    static List<String> titles(NotepadActivity notepad) {
        return ContactsAndNotesSideTest.names(list(notepad), R.id.text_title);
    }

    /** Opens the editor as the notepad does (new, or a tapped row) and saves the given text. */
    static EditNotePadActivity edit(NotepadActivity notepad, int row, String title, String content) {
        // A negative row means a new note from the Linedit button; otherwise the row is tapped.
        // The editor is built from the started intent, so it receives that row's note.
        if (row < 0) {
            notepad.findViewById(R.id.Linedit).performClick();
        } else {
            list(notepad).performItemClick(null, row, row);
        }
        Intent intent = shadowOf(notepad).getNextStartedActivity();
        EditNotePadActivity editor = Robolectric.buildActivity(EditNotePadActivity.class, intent).setup().get();
        ((EditText) editor.findViewById(R.id.edit_title)).setText(title);
        ((EditText) editor.findViewById(R.id.edit_content)).setText(content);
        editor.findViewById(R.id.LinSave).performClick();
        // Returned so callers can check isFinishing(): a saved note closes the editor, a refused
        // one leaves it open.
        return editor;
    }

    @Test
    public void aNoteIsWrittenThenEditedInPlace() {
        // A title of one space counts as empty, so the editor stays open.
        EditNotePadActivity untitled = edit(notepad(), -1, " ", "没有标题");
        assertEquals("标题不能为空！", ShadowToast.getTextOfLatestToast());
        assertFalse(untitled.isFinishing());
        assertTrue(edit(notepad(), -1, "周会", "周一上午九点").isFinishing());
        edit(notepad(), -1, "采购清单", "电脑十台");
        NotepadActivity notepad = notepad();
        // The note saved last comes first.
        assertEquals(List.of("采购清单", "周会"), titles(notepad));
        list(notepad).performItemClick(null, 1, 1);
        EditNotePadActivity editor = Robolectric.buildActivity(EditNotePadActivity.class, shadowOf(notepad).getNextStartedActivity()).setup().get();
        assertEquals("周一上午九点", ((EditText) editor.findViewById(R.id.edit_content)).getText().toString());
        // Saving over row 1 renames that note in its place; there are still two notes.
        edit(notepad, 1, "周会改期", "周二上午九点");
        assertEquals(List.of("采购清单", "周会改期"), titles(notepad()));
    }

    @Test
    public void searchFindsTitleOrContentAndClearingShowsAll() {
        edit(notepad(), -1, "周会", "周一上午九点");
        edit(notepad(), -1, "采购清单", "电脑十台");
        NotepadActivity notepad = notepad();
        EditText search = (EditText) notepad.findViewById(R.id.et_search);
        // The trailing space is ignored. The word appears only in one note's content, so the
        // search matches content as well as titles.
        search.setText("九点 ");
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(List.of("周会"), titles(notepad));
        search.setText("采购");
        search.onEditorAction(EditorInfo.IME_ACTION_SEND);
        assertEquals(List.of("采购清单"), titles(notepad));
        notepad.findViewById(R.id.cancel_search).performClick();
        assertEquals(List.of("采购清单", "周会"), titles(notepad));
    }

    @Test
    public void aLongPressDeletesTheNoteAndEachUserSeesOnlyTheirOwn() {
        edit(notepad(), -1, "周会", "周一上午九点");
        edit(notepad(), -1, "采购清单", "电脑十台");
        NotepadActivity notepad = notepad();
        // Long-pressing row 0, the newest note, asks for confirmation. The list changes only after
        // the server deletes it, hence the wait.
        list(notepad).getOnItemLongClickListener().onItemLongClick(list(notepad), null, 0, 0);
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        TestServer.waitFor(() -> titles(notepad).equals(List.of("周会")));
        // Cleared before signing in as the other account, as NotesJobsTest.signIn does. That
        // account sees none of the earlier notes and may save an empty content.
        Constants.isLogin = false;
        TestServer.signIn("lisi", "123456");
        assertEquals(List.of(), titles(notepad()));
        edit(notepad(), -1, "李四的笔记", "");
        assertEquals(List.of("李四的笔记"), titles(notepad()));
    }
}
