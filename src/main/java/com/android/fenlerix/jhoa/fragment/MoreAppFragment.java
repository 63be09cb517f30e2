/*
 * Loads the modules configured for the user from a web service and shows them grouped in a list,
 * and opens a tapped module according to its type. load shows the spinner and sends the request;
 * the callback posts the raw JSON reply to the handler, which parses it with parseModules and
 * passes the groups to the adapter, or shows a failure toast. parseModules and open are static and
 * use no fragment state.
 */
package com.android.fenlerix.jhoa.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.Toast;

import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.android.fenlerix.jhoa.Interface.GridItemCilckCallback;
import com.android.yawei.cordova.webview.CordovaWebview;
import com.android.yawei.jhoa.adapter.MoreFunctionAdapter;
import com.android.yawei.jhoa.bean.AppOptionBean;
import com.android.yawei.jhoa.bean.MoreGroupBean;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.FileUtils;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.webservice.WebService;
import com.android.yawei.jhoa.webview.LoadHtmlWebview;
import com.fenlerix.jhoa.mobile.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 更多应用：服务端为用户配置的模块，按分组显示，点击按模块类型打开
 */
public class MoreAppFragment extends Fragment implements GridItemCilckCallback {
	private SwipeRefreshLayout swip;
	private MoreFunctionAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_moreapp, container, false);
		swip = (SwipeRefreshLayout) view.findViewById(R.id.swip);
		adapter = new MoreFunctionAdapter(new ArrayList<MoreGroupBean>(), getActivity(), this);
		((ListView) view.findViewById(R.id.moreList)).setAdapter(adapter);
		swip.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				load();
			}
		});
		load();
		return view;
	}

	private void load() {
		// The spinner is shown for the first load as well as for a swipe, and the handler turns it
		// off after every reply.
		swip.setRefreshing(true);
		WebServiceNetworkAccess.GetModuleInfoByUserGuid(SpUtils.getString(getActivity(), "cutoveradGuid", ""),
				SpUtils.getString(getActivity(), "cutoverexchangeId", ""), Constants.APPGUID, new WebService.Callback() {
					@Override
					public void handle(String result) {
						handler.sendMessage(handler.obtainMessage(0, result));
					}
				});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Turned off before parsing, so it stops on failure as well as on success.
			swip.setRefreshing(false);
			List<MoreGroupBean> groups = parseModules((String) msg.obj);
			if (groups == null) {
				if (getActivity() != null)
					Toast.makeText(getActivity(), "获取数据失败！", Toast.LENGTH_SHORT).show();
				return;
			}
			// Reached only on success, so a failed refresh leaves the adapter untouched.
			adapter.UpData(groups);
			adapter.notifyDataSetChanged();
		}
	};

	/** GetModuleInfoByUserGuid 的应答 [{groupname, moduleinfo:[{modulename,moduletype,moduleurl,imageurl,enName}]}]，失败为 null */
	public static List<MoreGroupBean> parseModules(String result) {
		// Empty or failed replies return the same null as a parse error, so callers can't tell
		// them apart.
		if (result == null || result.equals("") || result.equals("anyType")) {
			return null;
		}
		List<MoreGroupBean> groups = new ArrayList<MoreGroupBean>();
		try {
			// Any exception, such as a reply that isn't a JSON array, discards all groups already
			// built and returns null rather than a partial list.
			JSONArray array = JSONArray.parseArray(result);
			for (int i = 0; i < array.size(); i++) {
				JSONObject group = array.getJSONObject(i);
				MoreGroupBean bean = new MoreGroupBean();
				bean.setGroupName(group.getString("groupname"));
				List<AppOptionBean> options = new ArrayList<AppOptionBean>();
				JSONArray modules = group.getJSONArray("moduleinfo");
				// A group without moduleinfo is kept with an empty option list.
				for (int j = 0; modules != null && j < modules.size(); j++) {
					JSONObject m = modules.getJSONObject(j);
					AppOptionBean option = new AppOptionBean();
					option.setModulename(m.getString("modulename"));
					option.setModuletype(m.getString("moduletype"));
					// The module type is stored both as the module type and as the type.
					option.setType(m.getString("moduletype"));
					option.setModuleurl(m.getString("moduleurl"));
					option.setImageurl(m.getString("imageurl"));
					option.setEnName(m.getString("enName"));
					options.add(option);
				}
				bean.setListOption(options);
				groups.add(bean);
			}
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
		return groups;
	}

	@Override
	public void OnClickGridItem(Object data) {
		open(getActivity(), (AppOptionBean) data);
	}

	@Override
	public void MoudleAddorDeleteRefresh() {
	}

	/** 按模块类型打开：0 网页 "url|sign"，1 本地 html "page|k=v;..."，2 其他应用包名，3 页面类名 "class|k=v;..." */
	public static void open(Activity activity, AppOptionBean bean) {
		// The pattern "[|]" matches a literal bar, and limit 2 splits at the first bar only, so
		// "p.html|a=1;b=x|y" gives "p.html" and "a=1;b=x|y".
		String[] parts = bean.getModuleurl().split("[|]", 2);
		// "a=1;b=2" gives ["a=1", "b=2"]; with no bar there are no parameters.
		String[] params = parts.length > 1 ? parts[1].split(";") : new String[0];
		Intent intent = null;
		if ("0".equals(bean.getModuletype())) {
			intent = new Intent(activity, LoadHtmlWebview.class);
			intent.putExtra("loadurl", parts[0]);
			// For type 0, everything after the first bar is passed as the sign.
			if (parts.length > 1)
				intent.putExtra("sign", parts[1]);
		} else if ("1".equals(bean.getModuletype())) {
			String url = Constants.WEB_SERVICE_URL;
			url = url.substring(0, Math.max(0, url.lastIndexOf("/")));
			StringBuilder json = new StringBuilder();
			for (String p : params) {
				String[] kv = p.split("=", 2);
				// Builds a flat JSON object of string values, where a key without '=' gets "", so
				// "a=1;b" gives {"a":"1","b":""}.
				json.append(json.length() == 0 ? "{" : ",").append('"').append(kv[0]).append("\":\"").append(kv.length > 1 ? kv[1] : "").append('"');
			}
			intent = new Intent(activity, CordovaWebview.class);
			intent.putExtra("loadurl", "file://" + FileUtils.GetSDPath() + "jhoamobile/html/" + parts[0]);
			intent.putExtra("murl", url.substring(0, url.lastIndexOf("/") + 1));
			// With no parameters the extra is "" rather than "{}".
			intent.putExtra("parameter", json.length() == 0 ? "" : json.append("}").toString());
			intent.putExtra("appfrom", "");
		} else if ("2".equals(bean.getModuletype())) {
			// For type 2 the whole module url, bar included, is used as the package name; a null
			// result starts nothing.
			intent = activity.getPackageManager().getLaunchIntentForPackage(bean.getModuleurl());
		} else if ("3".equals(bean.getModuletype())) {
			try {
				// For type 3 the page class is loaded by name, and each parameter becomes a string
				// extra, with "" when the key has no '='.
				intent = new Intent(activity, Class.forName(parts[0]));
				for (String p : params) {
					String[] kv = p.split("=", 2);
					intent.putExtra(kv[0], kv.length > 1 ? kv[1] : "");
				}
			} catch (ClassNotFoundException e) {
				// With an unknown class the intent stays null, so only the toast is shown.
				Toast.makeText(activity, "启动页面错误，请检查配置模块地址是否正确", Toast.LENGTH_LONG).show();
			}
		}
		// Types outside 0 to 3 also leave the intent null and do nothing.
		if (intent != null)
			activity.startActivity(intent);
	}
}
