/*
 * Login screen. On first start it copies a bundled zip from assets to the cache and unzips it to
 * storage. When the user logs in, it sets the global service URLs from the saved "server_url" or
 * the resource default and sends the credentials with the device model and IMEI. The handler
 * parses the XML reply into a map of lowercased element names to text and saves the user fields in
 * SpUtils. It then either starts MobileCheckActivity for request 1 or opens the home screen, and
 * onActivityResult opens home only if "yanzheng" has been set by then.
 */
package com.android.yawei.jhoa.mobile;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.android.fenlerix.jhoa.dialog.SelectVPNDialog;
import com.android.yawei.jhoa.adapter.BaseActivity;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.FileUtils;
import com.android.yawei.jhoa.utils.SpUtils;
import com.android.yawei.jhoa.utils.SysExitUtil;
import com.android.yawei.jhoa.utils.UnzipFromAssets;
import com.android.yawei.jhoa.utils.XmlUtils;
import com.android.yawei.jhoa.webservice.WebService;
import com.fenlerix.jhoa.mobile.R;

import org.xml.sax.Attributes;
import org.xml.sax.helpers.DefaultHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

/**
 * 登录（启动页）：用户名、密码，登录成功后保存用户信息并进入所选界面风格的首页
 */
public class JhoaLoginActivity extends BaseActivity implements View.OnClickListener {
	/**
	 * Static reference to the latest instance, set in onCreate.
	 */
	public static Activity activity;
	private EditText editName, editPassword;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		activity = this;
		editName = (EditText) findViewById(R.id.loginName);
		editPassword = (EditText) findViewById(R.id.loginPassword);
		findViewById(R.id.butLogin).setOnClickListener(this);
		findViewById(R.id.butVpn).setOnClickListener(this);
		// Pre-fills the user name saved by the last successful login.
		editName.setText(SpUtils.getString(this, "cutoveruserName", ""));
		unzipAssets();
	}

	/** 首次启动时将 assets 中的 jhoamobile.zip（界面风格图片、temp、fonts、html 目录）解压到存储卡 */
	private void unzipAssets() {
		String sdPath = FileUtils.GetSDPath();
		// The presence of this image is taken as a sign that extraction is already done, so later
		// starts skip it.
		if (new File(sdPath + "jhoaMobile/Picture/uistyle1.png").exists()) {
			return;
		}
		File zip = new File(getCacheDir(), "jhoamobile.zip");
		try {
			InputStream in = getAssets().open("jhoamobile.zip");
			OutputStream out = new FileOutputStream(zip);
			byte[] buffer = new byte[4096];
			int len;
			// Copies in 4096-byte chunks until read signals end of stream.
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
			out.close();
			in.close();
			UnzipFromAssets.unzip(zip, sdPath);
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The VPN button opens the dialog, and any other click goes on to log in.
		if (v.getId() == R.id.butVpn) {
			startActivity(new Intent(this, SelectVPNDialog.class));
			return;
		}
		String name = editName.getText().toString().trim();
		String password = editPassword.getText().toString();
		// The name is trimmed but the password is checked and sent exactly as typed.
		if (name.equals("") || password.equals("")) {
			Toast.makeText(this, "请输入用户名和密码", Toast.LENGTH_SHORT).show();
			return;
		}
		// 服务地址：设置 server_url，默认取字符串资源
		String url = SpUtils.getString(this, "server_url", getString(R.string.server_url));
		Constants.WEB_SERVICE_URL = url;
		Constants.WEB_GETUSERINFO_SERVICE = url;
		Constants.WEBDELEMAIL = url;
		Constants.WEB_APPDOWNLOAD_URL = url;
		// Keeps everything before the first '/' that follows "//", which is scheme, host and
		// optional port.
		Constants.CalteMex_Verify_Url = url.substring(0, url.indexOf('/', url.indexOf("//") + 2));
		Constants.mobileName = Build.MODEL;
		Constants.MobileIMEI = SysExitUtil.getIMEI(this);
		try {
			Constants.VERSION_ID = getPackageManager().getPackageInfo(getPackageName(), 0).versionName;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// The network callback hands the reply to the main-thread handler as message 0.
		WebServiceNetworkAccess.Login(name, password, Constants.MobileIMEI, Constants.mobileName, new WebService.Callback() {
			@Override
			public void handle(String result) {
				handler.sendMessage(handler.obtainMessage(0, result));
			}
		});
	}

	private final Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			String result = (String) msg.obj;
			// No reply, an empty one or "anyType" shows the generic error.
			if (result == null || result.equals("") || result.equals("anyType")) {
				Toast.makeText(JhoaLoginActivity.this, R.string.abnormal, Toast.LENGTH_SHORT).show();
				return;
			}
			// Any reply that is not XML is treated as a wrong name or password.
			if (!result.startsWith("<")) {
				Toast.makeText(JhoaLoginActivity.this, "用户名或密码错误", Toast.LENGTH_SHORT).show();
				return;
			}
			final Map<String, String> user = new HashMap<String, String>();
			try {
				XmlUtils.saxParse(result, new DefaultHandler() {
					private StringBuilder text = new StringBuilder();

					@Override
					public void startElement(String uri, String localName, String qName, Attributes attributes) {
						// Text is cleared at every start tag but not at end tags, so each leaf
						// maps to its own text. Keys are lowercased, so a repeated element keeps
						// its last value.
						text.setLength(0);
					}

					@Override
					public void characters(char[] ch, int start, int length) {
						text.append(ch, start, length);
					}

					@Override
					public void endElement(String uri, String localName, String qName) {
						user.put(localName.toLowerCase(), text.toString());
					}
				});
			} catch (Exception e) {
				// A parse failure shows the error and saves nothing.
				Toast.makeText(JhoaLoginActivity.this, R.string.abnormal, Toast.LENGTH_SHORT).show();
				return;
			}
			// An element missing from the reply is stored as null.
			SpUtils.setString(JhoaLoginActivity.this, "cutoveradGuid", user.get("adguid"));
			SpUtils.setString(JhoaLoginActivity.this, "cutoverdisplayName", user.get("displayname"));
			SpUtils.setString(JhoaLoginActivity.this, "cutoverexchangeId", user.get("exchangeid"));
			SpUtils.setString(JhoaLoginActivity.this, "cutoveruserName", user.get("username"));
			SpUtils.setString(JhoaLoginActivity.this, "cutoversysflag", user.get("sysflag"));
			SpUtils.setString(JhoaLoginActivity.this, "registercode", user.get("registercode"));
			Constants.isLogin = true;
			// Until the "yanzheng" flag is set, login goes through MobileCheckActivity first.
			if (!SpUtils.getBoolean(JhoaLoginActivity.this, "yanzheng", false)) {
				startActivityForResult(new Intent(JhoaLoginActivity.this, MobileCheckActivity.class), 1);
			} else {
				openHome();
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is ignored; only the flag decides, and without it the login screen
		// stays.
		if (requestCode == 1 && SpUtils.getBoolean(this, "yanzheng", false)) {
			openHome();
		}
	}

	/** 按界面风格进入首页：未设置为标签页首页，"0" V2，"1" V4，"2" V3 */
	private void openHome() {
		// For example, style "1" opens MainActivityV4. The class is resolved by name at runtime,
		// and finish removes the login screen from the back stack.
		String style = SpUtils.getString(this, "jiemian", "");
		String home = style.equals("0") ? "com.android.yawei.jhoa.mobile.MainActivityV2"
				: style.equals("1") ? "com.android.yawei.jhoa.mobile.MainActivityV4"
				: style.equals("2") ? "com.android.yawei.jhoa.mobile.MainActivityV3" : "com.android.fenlerix.jhoa.mobile.MainActivity";
		startActivity(new Intent().setClassName(this, home));
		finish();
	}
}
