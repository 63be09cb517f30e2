/*
 * Edits one notepad entry stored through SQLiteNotepadHelper under the logged-in user's GUID.
 * onCreate loads the entry when an "ID" extra is given. The save button writes the title and
 * content through SaveMsg with that id and then closes the screen. The activity registers with
 * SysExitUtil on create and removes itself on destroy.
 */
package com.android.yawei.jhoa.mobile;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.bean.RecvMessage;
import com.android.yawei.jhoa.db.SQLiteNotepadHelper;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.fenlerix.jhoa.mobile.R;

/**
 * 记事本编辑：extra "ID" 为空时新建，否则修改该笔记
 */
public class EditNotePadActivity extends BaseActivity implements View.OnClickListener {
	private SQLiteNotepadHelper sql;
	private EditText editTitle, editContent;
	private String id, userGuid;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_editnotepad);
		SysExitUtil.AddActivity(this);
		sql = new SQLiteNotepadHelper(getApplicationContext());
		userGuid = SpUtils.getString(getApplicationContext(), "cutoveradGuid", "");
		id = getIntent().getStringExtra("ID");
		editTitle = (EditText) findViewById(R.id.edit_title);
		editContent = (EditText) findViewById(R.id.edit_content);
		findViewById(R.id.LinTopBack).setOnClickListener(this);
		findViewById(R.id.LinSave).setOnClickListener(this);
		// The lookup runs only for a non-empty id. If nothing is found, both fields stay blank.
		RecvMessage msg = TextUtils.isEmpty(id) ? null : sql.GetMsgById(userGuid, id);
		if (msg != null) {
			editTitle.setText(msg.GetTitle());
			editContent.setText(msg.GetConent());
		}
	}

	@Override
	public void onClick(View v) {
		// Any click other than save, such as back, just finishes. A blank title after trimming
		// keeps the screen open with a toast.
		if (v.getId() == R.id.LinSave) {
			String title = editTitle.getText().toString().trim();
			if (title.equals("")) {
				Toast.makeText(this, "标题不能为空！", Toast.LENGTH_SHORT).show();
				return;
			}
			// The title is saved trimmed but the content is saved exactly as typed, and the id is
			// passed on as it came from the intent.
			sql.SaveMsg(userGuid, id, title, editContent.getText().toString());
			Toast.makeText(this, "保存成功", Toast.LENGTH_SHORT).show();
		}
		finish();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		SysExitUtil.RemoveActivity(this);
	}
}
