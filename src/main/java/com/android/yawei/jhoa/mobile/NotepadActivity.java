/*
 * Shows the current account's locally stored notes, with keyword search, tap to edit, long press
 * to delete and a button to create a new note. The account guid comes from SpUtils under
 * cutoveradGuid, and every list load goes through SQLiteNotepadHelper. Each result replaces
 * listdata and is pushed into the NotepadAdapter. Editing happens in EditNotePadActivity, which
 * receives a note ID in the intent. onResume reloads the list so that changes made there show on
 * return.
 */
package com.android.yawei.jhoa.mobile;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.fenlerix.jhoa.adapter.NotepadAdapter;
import com.android.yawei.jhoa.bean.RecvMessage;
import com.android.yawei.jhoa.db.SQLiteNotepadHelper;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.fenlerix.jhoa.mobile.R;

import java.util.List;

/**
 * 便签页面
 */
public class NotepadActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Holds whatever was last loaded, either the full list or the latest search result, and the
     * click handlers index into it, so it must stay in step with what the adapter shows.
     */
    private List<RecvMessage> listdata;
    private ListView listview_NotepadMsg;
    private NotepadAdapter adapter;
    private SQLiteNotepadHelper sql;
    private LinearLayout lin_back;
    private LinearLayout lin_edit;
    private EditText edit_search;//搜索框
    private ImageButton cancel_search;
    private String userGuid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notepad);
        SysExitUtil.AddActivity(this);
        try {
            userGuid = SpUtils.getString(getApplicationContext(), "cutoveradGuid", "");
            InitView();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * sql is created here before the first query; onResume and every listener call it, so this
     * must run before any of them.
     */
    private void InitView() throws Exception {
        sql = new SQLiteNotepadHelper(getApplicationContext());
        listdata = sql.GetNotepadMsg(userGuid); // 获取本地的笔记信息集合
        lin_back = (LinearLayout) findViewById(R.id.LinTopBack);
        lin_back.setOnClickListener(this);
        lin_edit = (LinearLayout) findViewById(R.id.Linedit);
        lin_edit.setOnClickListener(this);
        listview_NotepadMsg = (ListView) findViewById(R.id.savenotepad);

        adapter = new NotepadAdapter(NotepadActivity.this, listdata);
        /**
         * 标题搜索框的设置
         */
        edit_search = (EditText) findViewById(R.id.et_search);
        edit_search.setOnEditorActionListener(new TextView.OnEditorActionListener() {

            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // A search runs on the keyboard's send action or on an Enter key event.
                if (actionId == EditorInfo.IME_ACTION_SEND
                        || (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {
                    String key = edit_search.getText().toString().trim();
                    // 软键盘动作不带按键事件
                    if (event == null || event.getAction() == KeyEvent.ACTION_UP) {
                        // An empty keyword leaves the current list unchanged; restoring the full
                        // list is the cancel button's job.
                        if (!key.equals("") && !key.trim().equals("")) {
                            try {
                                listdata = sql.SreachData(userGuid, key);
                                adapter.Updata(listdata);
                                adapter.notifyDataSetChanged();
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                        }
                    }
                    return true;
                }
                return false;
            }
        });
        cancel_search = (ImageButton) findViewById(R.id.cancel_search);
        cancel_search.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                try {
                    edit_search.setText("");
                    // Clearing the text alone does not restore the list, so the full set is
                    // reloaded here.
                    listdata = sql.GetNotepadMsg(userGuid);
                    adapter.Updata(listdata);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        listview_NotepadMsg.setAdapter(adapter);
        listview_NotepadMsg.setOnItemClickListener(onclickImtem);
        listview_NotepadMsg.setOnItemLongClickListener(onlongClick);
    }

    private AdapterView.OnItemLongClickListener onlongClick = new AdapterView.OnItemLongClickListener() {
        public boolean onItemLongClick(AdapterView<?> parent, View view,
                                       final int position, long id) {
            try {
                AlertDialog.Builder builder = new AlertDialog.Builder(
                        NotepadActivity.this);
                builder.setMessage("确认删除").setCancelable(false)
                        .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int id) {
                                try {
                                    // The row position is mirrored against listdata: with 5 notes,
                                    // row 0 maps to index 4 and row 4 to index 0. That entry's
                                    // GetRecvUserGuid value is the key passed to DelMsgById.
                                    sql.DelMsgById(listdata.get(listdata.size() - (position + 1)).GetRecvUserGuid());
                                    // This reloads the complete list, so an active search result
                                    // is replaced even though the search text stays in the box.
                                    listdata = sql.GetNotepadMsg(userGuid);
                                    adapter.Updata(listdata);
                                    adapter.notifyDataSetChanged();
                                } catch (Exception e1) {
                                    e1.printStackTrace();
                                }

                            }
                        }).setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int id) {
                        dialog.cancel();
                    }
                });
                AlertDialog dialog = builder.create();
                dialog.show();
            } catch (Exception e) {
                e.printStackTrace();
            }

            // Returning true consumes the long press so the ordinary item click does not also
            // fire.
            return true;
        }
    };
    private AdapterView.OnItemClickListener onclickImtem = new AdapterView.OnItemClickListener() {
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            Intent intent = new Intent(NotepadActivity.this,
                    EditNotePadActivity.class);
            // Uses the same mirrored index as the delete handler; the chosen entry's
            // GetRecvUserGuid becomes the ID extra for EditNotePadActivity.
            intent.putExtra("ID", listdata.get(listdata.size()
                    - (position + 1)).GetRecvUserGuid());
            startActivity(intent);
        }
    };

    @Override
    protected void onResume() {
        super.onResume();
        try {
            // Runs after onCreate and again on each return from EditNotePadActivity, so new or
            // changed notes appear; it also drops any search result.
            listdata = sql.GetNotepadMsg(userGuid);
            adapter.Updata(listdata);
            adapter.notifyDataSetChanged();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.LinTopBack:
                this.finish();
                break;
            case R.id.Linedit:
                Intent intentedit = new Intent(NotepadActivity.this,
                        EditNotePadActivity.class);
                // An empty ID is sent here, unlike the item click, which passes an existing note's
                // key.
                intentedit.putExtra("ID", "");
                startActivity(intentedit);
                break;
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        SysExitUtil.RemoveActivity(this);
    }
}
