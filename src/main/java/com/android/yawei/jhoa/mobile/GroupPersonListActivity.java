/*
 * Lists the user's groups returned by GetGroupList and opens MyPersonListActivity for the tapped
 * group, passing its guid and name. The web callback sends the raw reply to handler as message 1.
 * The handler checks it with isReply, parses it with parseGroups, replaces groups and sets a new
 * adapter over that same list, so click positions line up with the rows shown. The static helpers
 * keep no activity state.
 */
package com.android.yawei.jhoa.mobile;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.Toast;

import com.android.fenlerix.jhoa.adapter.CommonGroupAdapter;
import com.android.fenlerix.jhoa.bean.GroupBean;
import com.android.fenlerix.jhoa.mobile.MyPersonListActivity;
import com.android.fenlerix.jhoa.parser.GPersonParser;
import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.bean.User;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.utils.XmlUtils;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.jhoa.mobile.R;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * 通讯录：部门和个人群组，点击进入该组人员
 */
public class GroupPersonListActivity extends BaseActivity {
	/**
	 * Starts empty and is swapped for a new list on each successful reply.
	 */
	private List<GroupBean> groups = new ArrayList<GroupBean>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_grouppersonlist);
		SysExitUtil.AddActivity(this);
		findViewById(R.id.LinTopBack).setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});
		ListView listView = (ListView) findViewById(R.id.listView);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(GroupPersonListActivity.this, MyPersonListActivity.class);
				intent.putExtra("guid", groups.get(position).getGuid());
				intent.putExtra("title", groups.get(position).getName());
				startActivity(intent);
			}
		});
		WebServiceNetworkAccess.GetGroupList(SpUtils.getString(this, "cutoveradGuid", ""), new WebService.Callback() {
			public void handle(String result) {
				// The handler was created on the main thread with the activity, so the reply is
				// handled on the UI thread.
				handler.sendMessage(handler.obtainMessage(1, result));
			}
		});
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// A failed reply shows the generic error and leaves the current list in place.
			if (!isReply((String) msg.obj)) {
				Toast.makeText(GroupPersonListActivity.this, R.string.abnormal, Toast.LENGTH_SHORT).show();
				return;
			}
			groups = parseGroups((String) msg.obj);
			((ListView) findViewById(R.id.listView)).setAdapter(new CommonGroupAdapter(GroupPersonListActivity.this, groups));
		}
	};

	@Override
	public void onDestroy() {
		super.onDestroy();
		SysExitUtil.RemoveActivity(this);
	}

	/** 服务端有应答（空串和"anyType"为网络失败） */
	public static boolean isReply(String result) {
		// Null counts as no reply as well, since TextUtils.isEmpty(null) is true.
		return !TextUtils.isEmpty(result) && !"anyType".equals(result);
	}

	/** 群组列表 &lt;root&gt;&lt;item guid name path count/&gt;&lt;/root&gt; */
	public static List<GroupBean> parseGroups(String xml) {
		// SAX adds items while it reads, so a parse error returns the items read before it, or an
		// empty list.
		final List<GroupBean> list = new ArrayList<GroupBean>();
		try {
			XmlUtils.saxParse(xml, new DefaultHandler() {
				public void startElement(String uri, String localName, String qName, Attributes attributes) {
					// Only guid and name are read and other attributes are ignored. A missing
					// attribute gives null.
					if ("item".equals(localName)) {
						GroupBean bean = new GroupBean();
						bean.setGuid(attributes.getValue("guid"));
						bean.setName(attributes.getValue("name"));
						list.add(bean);
					}
				}
			});
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}

	/** 人员列表，按 GPersonParser 的顺序 */
	public static List<User> parsePersons(String xml) {
		// Errors are printed, and whatever was parsed up to that point is returned.
		List<User> list = new ArrayList<User>();
		try {
			XmlUtils.saxParse(xml, new GPersonParser(list));
		} catch (Exception e) {
			e.printStackTrace();
		}
		return list;
	}
}
