/*
 * Browses external storage starting at its root, with directories listed first. A tapped file
 * becomes an Attachment added to MyApplication, and the screen closes. show() updates files,
 * current and the list adapter together, so a click position always indexes the array behind the
 * visible list. The back key walks current up to root before it closes the screen.
 */
package com.android.yawei.jhoa.mobile;

import android.os.Bundle;
import android.os.Environment;
import android.view.KeyEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.bean.Attachment;
import com.android.yawei.jhoa.utils.MyApplication;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.fenlerix.jhoa.mobile.R;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.List;

/**
 * 选择附件：浏览存储卡上的目录，点文件即把它加入 MyApplication 的附件列表并返回写便笺界面
 */
public class SDFileListActivity extends BaseActivity {
	private File root, current;
	/**
	 * The entries currently listed. ListView positions index into this array, so it is replaced
	 * together with the adapter.
	 */
	private File[] files = new File[0];

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_sdfilelist);
		SysExitUtil.AddActivity(this);
		findViewById(R.id.LinTopBack).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		((ListView) findViewById(R.id.listView)).setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				File file = files[position];
				if (file.isDirectory()) {
					show(file);
					return;
				}
				String name = file.getName();
				Attachment att = new Attachment();
				att.setAttFileNameString(name);
				// The extension keeps the dot and is lower-cased, so Report.PDF gives ".pdf". A
				// name with no dot gives "".
				att.setAttFileExt(name.lastIndexOf('.') < 0 ? "" : name.substring(name.lastIndexOf('.')).toLowerCase());
				// Sizes under 1024 bytes are shown in B; larger sizes are shown in KB, rounded up.
				// For example, 1025 bytes gives (1025+1023)/1024 = 2KB.
				att.setAttFileLengthString(file.length() < 1024 ? file.length() + "B" : (file.length() + 1023) / 1024 + "KB");
				att.setAttUrl(file.getAbsolutePath());
				((MyApplication) getApplication()).addAttachment(att);
				Toast.makeText(SDFileListActivity.this, "已添加附件：" + name, Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		// If storage is not mounted, the screen closes before root is set, so the back-key check
		// sees current as null.
		if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			Toast.makeText(this, "SD卡不可用", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		root = Environment.getExternalStorageDirectory();
		show(root);
	}

	/** 列出目录内容：目录在前，各按名称排序，隐藏文件不列 */
	private void show(File dir) {
		current = dir;
		File[] list = dir.listFiles();
		List<File> shown = new ArrayList<File>();
		// listFiles returns null for a directory that cannot be read, and that case is treated as
		// empty.
		for (File f : list == null ? new File[0] : list) {
			if (!f.getName().startsWith(".")) {
				shown.add(f);
			}
		}
		files = shown.toArray(new File[0]);
		Arrays.sort(files, new Comparator<File>() {
			@Override
			public int compare(File a, File b) {
				// Directories sort before files. Within each kind, names compare ignoring case.
				return a.isDirectory() != b.isDirectory() ? (a.isDirectory() ? -1 : 1) : a.getName().compareToIgnoreCase(b.getName());
			}
		});
		List<String> names = new ArrayList<String>();
		for (File f : files) {
			names.add(f.isDirectory() ? f.getName() + "/" : f.getName());
		}
		((TextView) findViewById(R.id.text_path)).setText(dir.getAbsolutePath());
		((ListView) findViewById(R.id.listView)).setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// 返回键先回到上一级目录，在根目录时关闭
		if (keyCode == KeyEvent.KEYCODE_BACK && current != null && !current.equals(root)) {
			// The check on root above keeps browsing from stepping above the storage root.
			show(current.getParentFile());
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		SysExitUtil.RemoveActivity(this);
	}
}
