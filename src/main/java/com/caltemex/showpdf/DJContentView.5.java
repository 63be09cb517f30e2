package com.caltemex.showpdf;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.EditText;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.security.cert.CertificateException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.List;
import java.util.Timer;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import srvSeal.EncUtil;
import srvSeal.SrvSealUtil;

@SuppressLint("NewApi")
public class DJContentView extends SurfaceView implements SurfaceHolder.Callback{
	private String SYN_SIGNAL = "SYN_SIGNAL";
	private boolean isopened = false;
	private List<ShowPageInfo> showpages;
	private List<PageInfo> pagesinfo;
	private int screenW;
	private int screenH;
	private Bitmap bitmap;
	private int currPageNum = 0;
	private Timer timer_drag;
	private int showinfotoken = 0;
	private int temphasHeight = 0;
	private int temphasWeight = 0;
	private int cancle = 0;
	private int busy = 0;
	private boolean isdrawing = false;
	private boolean ispreparepage=false;
	private String certPath;
	private String certPwd;
	private SrvSealUtil core;
	/**
	 * Replaced by the server-sent value after a successful httpLogin, or set to 0 on most
	 * failures.
	 */
	private int seal_handwriting = 12;
	private PageMode pageMode = PageMode.MultiPage;
	private Context context;
	public String getLicOnline(String ip, String mng_id) throws IOException {
		if (TextUtils.isEmpty(mng_id))
			return "x-参数user_id不能为空值";
		// If a license is already stored for this user id and verifies, no network request is
		// made.
		int codeRes = verifyLicById(mng_id);
		if (codeRes == 1)
			return "ok";
		if (TextUtils.isEmpty(ip))
			return "x-参数ip不能为空值" + "codeRes=" + codeRes;
		if (!ip.endsWith("/")) {
			ip += "/";
		}
		String path = ip + "KeyAuth/manage/getLicAndriod.jsp";
		// Permits network I/O on the calling thread, which may be the main thread.
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		String serialno = getserialno();
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setRequestMethod("POST");

		String data = "machineInfo=" + URLEncoder.encode(serialno, "UTF-8") + "&mng_id="
				+ URLEncoder.encode(mng_id, "UTF-8");

		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		// The length in chars equals the byte count here because URL-encoding leaves only ASCII.
		conn.setRequestProperty("Content-Length", data.length() + "");

		conn.setDoOutput(true);
		OutputStream os = conn.getOutputStream();
		os.write(data.getBytes());
		os.flush();
		os.close();
		int code = conn.getResponseCode();
		if (code == 200) {
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len = 0;
			byte[] buffer = new byte[1024];
			while ((len = (is.read(buffer))) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			bos.close();
			byte[] data1 = bos.toByteArray();
			String resultJson = new String(data1);
			if (TextUtils.isEmpty(resultJson))
				return "x-未能生成授权" + "null";
			else if (resultJson.startsWith("android:x-") || resultJson.startsWith("android:X-")) {
				// Dropping the 8 characters of "android:" returns the server's own "x-..." error
				// text to the caller.
				return resultJson.substring(8);
			}
			if (resultJson.startsWith("android:")) {
				resultJson = resultJson.substring(8);
			}

			System.out.println("授权号：" + serialno);
			int result = verifyLic(serialno, resultJson);
			if (result == 1) {
				// Only a license that verifies for this device serial is stored, keyed by serial
				// and user id.
				InternalUtil.update(InternalUtil.createKey(serialno, mng_id), resultJson);
				return "ok";
			} else {
				return "x-验证授权时错误码：" + result;
			}
		} else {
			return "x-未能生成授权,服务器返回code=" + code;

		}

	}

	public String getLicStrOnline(String ip, String mng_id) throws IOException {
		if (TextUtils.isEmpty(ip) || TextUtils.isEmpty(mng_id))
			return "error-未能生成返回信息,参数有空值";
		String path = ip + "/KeyAuth/manage/getLicAndriod.jsp";
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		String serialno = getserialno();
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setRequestMethod("POST");

		String data = "machineInfo=" + URLEncoder.encode(serialno, "UTF-8") + "&mng_id="
				+ URLEncoder.encode(mng_id, "UTF-8");

		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Content-Length", data.length() + "");
		conn.setDoOutput(true);
		OutputStream os = conn.getOutputStream();
		os.write(data.getBytes());
		os.flush();
		os.close();
		int code = conn.getResponseCode();
		if (code == 200) {
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len = 0;
			byte[] buffer = new byte[1024];
			while ((len = (is.read(buffer))) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			bos.close();
			byte[] data1 = bos.toByteArray();
			String resultJson = new String(data1);
			if (TextUtils.isEmpty(resultJson))
				return null;

			else if (resultJson.startsWith("android:x-") || resultJson.startsWith("android:X-")) {
				return "error-" + resultJson.substring(8);
			} else if (resultJson.startsWith("x-服务器异常")) {
				// substring(1) removes only the leading 'x', so the caller receives "error-"
				// followed by "-服务器异常...".
				return "error-" + resultJson.substring(1);
			} else if (resultJson.startsWith("android:")) {
				int result = verifyLic(serialno, resultJson.substring(8));
				if (result == 1)
					return resultJson;
				else
					return "error-" + "x-验证授权时错误码：" + result;
			} else {
				return resultJson;
			}
		} else {
			return "error-未能生成返回信息,服务器返回code=" + code;
		}

	}

	public String httpLogin(String ip, String mng_id) throws IOException {
		String path = ip + "/Seal/general/interface/androidlogin.jsp";
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		String serialno = getserialno();
		URL url = new URL(path);
		HttpURLConnection conn = (HttpURLConnection) url.openConnection();
		conn.setConnectTimeout(10 * 1000);
		conn.setRequestMethod("POST");

		String data = "SNO=" + URLEncoder.encode(serialno, "UTF-8") + "&USER_ID="
				+ URLEncoder.encode(mng_id, "UTF-8");

		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Content-Length", data.length() + "");

		conn.setDoOutput(true);
		OutputStream os = conn.getOutputStream();
		os.write(data.getBytes());
		os.flush();
		os.close();
		int code = conn.getResponseCode();
		if (code == 200) {
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len = 0;
			byte[] buffer = new byte[1024];
			while ((len = (is.read(buffer))) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			bos.close();
			byte[] data1 = bos.toByteArray();
			String resultJson = new String(data1);
			if (resultJson.equals("")) {
				seal_handwriting = 0;
				return "x-未能生成授权";
			}
			if (!resultJson.startsWith("android:")) {
				seal_handwriting = 0;
				return resultJson;
			}
			if (resultJson.startsWith("android:x-") || resultJson.startsWith("android:X-")) {
				seal_handwriting = 0;
				return resultJson.substring(8);
			}
			// Expected reply after the 8-character "android:" prefix is "a;b;c": field 1 becomes
			// seal_handwriting and field 2 is the license text. A non-numeric field 1 throws
			// NumberFormatException.
			String[] strings = resultJson.substring(8).split(";");
			if (strings.length < 3) {
				seal_handwriting = 0;
				return "x-服务器返回信息有误";
			}
			int result = verifyLic(serialno, strings[2]);
			if (result == 1) {
				int res = login(mng_id, 2, "");
				if (res == 1) {
					seal_handwriting = Integer.valueOf(strings[1]);
					return "ok";
				} else {
					return "x-login错误码：" + res;
				}
			} else {
				seal_handwriting = 0;
				return "x-验证授权时错误码：" + result;
			}
		} else {
			return "x-未能生成授权,服务器返回code=" + code;
		}
	}

	public String httpLoginCanForword(String ip, String mng_id) throws IOException {
		StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder().permitAll().build();
		StrictMode.setThreadPolicy(policy);
		String serialno = getserialno();
		long time = new Date().getTime();
		// The request body is "serial;user;millis;", GBK-encoded, encrypted and Base64-encoded.
		// The millis value is kept so the reply can be checked against it.
		String sourceData = serialno + ";" + mng_id + ";" + time + ";";
		EncUtil encUtil = new EncUtil();
		String encData = encUtil.encDataBase64(sourceData.getBytes("gbk"));
		URL url = new URL(ip);
		HttpURLConnection conn = null;
		if (url.getProtocol().toLowerCase().equals("https")) {
			HttpsURLConnection https = (HttpsURLConnection) url.openConnection();
			conn = https;
		} else {
			conn = (HttpURLConnection) url.openConnection();
		}
		conn.setConnectTimeout(10 * 1000);
		conn.setRequestMethod("POST");
		String data = "encdata=" + encData;
		conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
		conn.setRequestProperty("Content-Length", data.length() + "");
		conn.setDoOutput(true);
		OutputStream os = conn.getOutputStream();
		os.write(data.getBytes());
		os.flush();
		os.close();
		int code = conn.getResponseCode();
		if (code == 200) {
			InputStream is = conn.getInputStream();
			ByteArrayOutputStream bos = new ByteArrayOutputStream();
			int len = 0;
			byte[] buffer = new byte[1024];
			while ((len = (is.read(buffer))) != -1) {
				bos.write(buffer, 0, len);
			}
			is.close();
			bos.close();
			byte[] data1 = bos.toByteArray();
			String resultStr = new String(data1);
			if (resultStr.equals("")) {
				return "x-未能生成授权";
			}
			System.out.println("服务器返回值：" + resultStr);
			// The reply is decrypted with EncUtil and read as GBK, matching how the request was
			// encoded.
			String resultJson = new String(new EncUtil().decData(resultStr), "gbk");
			if (!resultJson.startsWith("android:")) {
				return resultJson;
			}
			if (resultJson.startsWith("android:x-") || resultJson.startsWith("android:X-")) {
				return resultJson.substring(8);
			}
			// This reply needs a fourth field, the echoed timestamp, on top of the fields
			// httpLogin reads.
			String[] strings = resultJson.substring(8).split(";");
			if (strings.length < 4) {
				return "x-服务器返回信息有误";
			}
			// the server must echo back the timestamp sent in the request
			long timeTmp = Long.parseLong(strings[3]);
			if (timeTmp != time) {
				return "x-授权过程出错,数据被篡改";
			}
			int result = verifyLic(serialno, strings[2]);
			if (result == 1) {
				int res = login(mng_id, 2, "");
				if (res == 1) {
					seal_handwriting = Integer.valueOf(strings[1]);
					return "ok";
				} else {
					return "x-login错误码：" + res;
				}
			} else {
				seal_handwriting = 0;
				return "x-验证授权时错误码：" + result;
			}
		} else {
			return "x-未能生成授权,服务器返回code=" + code;

		}
	}

	/**
	 * Installs a TLS context built from the platform's default trust managers as the process-wide
	 * default for HttpsURLConnection.
	 */
	private static void trustAllHosts() {
		try {
			TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
			tmf.init((java.security.KeyStore) null);
			TrustManager[] trustManagers = tmf.getTrustManagers();
			SSLContext sc = SSLContext.getInstance("TLS");
			sc.init(null, trustManagers, new java.security.SecureRandom());
			HttpsURLConnection.setDefaultSSLSocketFactory(sc.getSocketFactory());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	private static final HostnameVerifier PLATFORM_HOSTNAME_VERIFIER = HttpsURLConnection.getDefaultHostnameVerifier();

	/**
	 * Delegates to the platform hostname verifier.
	 */
	static HostnameVerifier DO_NOT_VERIFY = new HostnameVerifier() {
		@Override
		public boolean verify(String str, SSLSession session) {
			return PLATFORM_HOSTNAME_VERIFIER.verify(str, session);
		}
	};

	/**
	 * Fallback order: IMEI of slot 0 via reflection, then getDeviceId, then the wlan0 MAC. Returns
	 * "" if all three yield nothing.
	 */
	public String getserialno() {
		String serialno = "";

		TelephonyManager telephonyManager = (TelephonyManager) context
				.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != telephonyManager) {
			final Class<?> telephonyManagerClass = telephonyManager.getClass();
			try {
				serialno = (String) telephonyManagerClass.getDeclaredMethod("getImei", int.class)
						.invoke(telephonyManager, 0);
				if ((null != serialno) && !"".equals(serialno)) {
					Log.i("设备序列号：", "IMEI:" + serialno);
				}
			} catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException
					| NoSuchMethodException e) {
				serialno = getDeviceId();
			}
		}
		if (null == serialno || serialno.equals("")) {
			serialno = getDeviceId();
			if ((null != serialno) && !"".equals(serialno)) {
				Log.i("设备序列号：", serialno);
			}
		}
		if (null == serialno || serialno.equals("")) {
			serialno = getMacAddress();
		}
		return serialno;
	}

	private String getMacAddress() {
		try {
			for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
				if (nif.getName().equalsIgnoreCase("wlan0")) {
					byte[] macBytes = nif.getHardwareAddress();
					// An empty string here makes getserialno return "".
					if (macBytes == null) {
						return "";
					}
					StringBuilder res1 = new StringBuilder();
					for (byte b : macBytes) {
						// Each byte becomes "XX:" and the trailing colon is removed, so a 6-byte
						// address gives 17 characters.
						res1.append(String.format("%02X:", b));
					}
					if (res1.length() > 0) {
						res1.deleteCharAt(res1.length() - 1);
					}
					return res1.toString();
				}
			}
		} catch (SocketException e) {
			e.printStackTrace();
		}
		return "";
	}

	private String getDeviceId() {
		String serialno = "";
		TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
		if (null != tm) {
			serialno = tm.getDeviceId();
		}
		return serialno;
	}
	private EditText editTextNote;
	public void setEditTextNote(EditText edittext){
		editTextNote=edittext;
	}
	public int saveFile(String path) {
		// All instances synchronize on this same lock, because SYN_SIGNAL holds a string literal
		// and Java interns literals.
		synchronized (SYN_SIGNAL) {
			int res = -999;
			cancle = 1;
			if (timer_drag != null) {
				try {
					timer_drag.cancel();
				} catch (Exception e) {
				}
				timer_drag = null;
			}
			// wait up to 30 * 200 ms for drawing and page preparation to finish
			int count = 0;
			// If the flags are still set after the 30th try, the save goes ahead anyway rather
			// than failing.
			while (count < 30) {
				try {
					Thread.sleep(200);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
				if (busy == 0 && !isdrawing&&!ispreparepage)
					break;
				count++;
			}
			if (!TextUtils.isEmpty(path)) {
				res = core.saveFileEx(core.objID, path, 0);
				Log.d("caltemex", "saveRes=" + res);
			}
			core.cancelDrawPage(core.objID);
			cancle = 0;
			isopened = false;
			currPageNum = 0;
			core.detachPageBmp(bitmap, core.objID);
			// Closing order: stop drawing, detach the page bitmap and reset the draft page before
			// the final save; objID is then zeroed, so later core calls need a new open.
			core.prepareDraftPage(core.objID, -1);
			int saveRes = core.saveFile(core.objID, "");
			Log.d("caltemex", "save=" + saveRes);
			core.objID = 0;
			if (!TextUtils.isEmpty(certPath)) {
				certPath = "";
				certPwd = "";
			}
			authority=3;
			// Returns 1 only if both saves succeeded, otherwise the first failing code; with an
			// empty path res stays -999, so -999 is returned.
			if(res==1&&saveRes==1)
				return 1;
			else {
				if(res!=1)
					return res;
				else
					return saveRes;
			}
		}
	}

	public int saveFileEx(String path, int flag) {
		synchronized (SYN_SIGNAL) {
			// Only flag 1 resets authority and clears the certificate; other flags only pass
			// through to the core.
			if (flag == 1) {
				authority=3;
				if (!TextUtils.isEmpty(certPath)) {
					certPath = "";
					certPwd = "";
				}
			}
			return core.saveFileEx(core.objID, path, flag);
		}
	}
	public void freshPDF() {
		draw();
	}
	public void freshClearPDF(){
		sendClearPageOrderToSoThread();
	}
	private int authority=3;
	public int getCurrPage(){
		return currPageNum;
	}
	public void gotoPostion(int page, int x_page,int y_page,int x_screen,int y_screen){
		currPageNum = page;
		if (showpages == null) {
			showpages = new ArrayList<ShowPageInfo>();
		} else {
			showpages.clear();
		}
		// Only y is clamped to the 0..50000 range; x is used as given.
		if(y_screen<0)
			y_screen=0;
		if(y_screen>50000)
			y_screen=50000;
		core.setValue(core.objID, "SET_CURRPDF_PAGE", "" + currPageNum);
		sendPrepareOrder();
		temphasHeight = 0;
		temphasWeight = 0;
		
		// positions are given in units of 1/50000 of the page size
		float x_screen_tmp =0;
		float y_screen_tmp=0;
		// Example: pageW 1000 and x_screen 25000 give 1000 * 0.5 = 500 pixels into the page.
		x_screen_tmp=pagesinfo.get(currPageNum).pageW*(x_screen/50000f);
		y_screen_tmp=pagesinfo.get(currPageNum).pageH*(y_screen/50000f);
		
		float empty_weight = 0;
		float empty_height = 0;
		if (pageMode == PageMode.SinglePage) {
			// In single-page mode a page smaller than the screen is centred. Screen width 1080 and
			// page width 800 give a left margin of 140.
			if (pagesinfo.get(currPageNum).pageW < screenW)
				empty_weight = (screenW - pagesinfo.get(currPageNum).pageW) / 2f;
			if (pagesinfo.get(currPageNum).pageH < screenH)
				empty_height = (screenH - pagesinfo.get(currPageNum).pageH) / 2f;
		}
		computeShowPageInfo(x_screen_tmp, y_screen_tmp, empty_weight,
				empty_height, currPageNum);
	}
	private void setMemoryInfo(){
		double mem=(double)this.getmem_UNUSED(context);		
		mem=mem/8;
		// The cache cap is raised only when an eighth of free memory exceeds the limit. For
		// example, 100 MB free gives 12.5 MB, so the cap is 12 MB. 70 MB free gives 8.75 MB, so
		// the cap is 8 MB. Below 64 MB the core's setting is left unchanged.
		if(mem>12*1024*1024){
			core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", ""+(12*1024*1024));
		}else if(mem>8*1024*1024){
			core.setValue(core.objID, "SET_PAGEIMGCACHE_MAXSIZE", ""+(8*1024*1024));
		}
	}
	/**
	 * Inverse of getPageXY, but this uses the shown entry at showinfotoken rather than searching
	 * by y.
	 */
	private float[] getScreenXYFormPageXY(int pageIndex,int pageX,int pageY){
		float[] result=new float[2];
		float x_screen_tmp =(pagesinfo.get(pageIndex).pageW/50000f) * pageX-showpages.get(showinfotoken).orix+showpages.get(showinfotoken).x;
		float y_screen_tmp =(pagesinfo.get(pageIndex).pageH/50000f) * pageY-showpages.get(showinfotoken).oriy+showpages.get(showinfotoken).y;
		result[0]=x_screen_tmp;
		result[1]=y_screen_tmp;
		return result;
	}
	public int[] getPageXY(float x, float y){
		int[] result=new int[2];
		int pagenum = 0;
		int showIndex = 0;
		if (showpages != null&&showpages.size()>0) {
			// find the shown page under the screen y coordinate
			for (int i = 0; i < showpages.size(); i++) {
				if (i == showpages.size() - 1) {
					pagenum = showpages.get(i).pageIndex;
					showIndex = i;
					break;
				} else {
					if (showpages.get(i).y < y && y < showpages.get(i + 1).y) {
						pagenum = showpages.get(i).pageIndex;
						showIndex = i;
						break;
					} else {
						continue;
					}
				}
			}
		}
		// Screen to page units of 1/50000. Example: pageW 1000 with an offset of 500 pixels gives
		// 25000.
		float x_tmp=(x + showpages.get(showIndex).orix - showpages.get(showIndex).x)*50000f
				/pagesinfo.get(pagenum).pageW;
		float y_tmp= (y + showpages.get(showIndex).oriy - showpages.get(showIndex).y)*50000f
				/ pagesinfo.get(pagenum).pageH;
		result[0]=(int)x_tmp;
		result[1]=(int)y_tmp;
		return result;
	}
    private long getmem_UNUSED(Context mContext) {
      long MEM_UNUSED;
      ActivityManager am = (ActivityManager) mContext.getSystemService(Context.ACTIVITY_SERVICE);
      ActivityManager.MemoryInfo gnsHeart = new ActivityManager.MemoryInfo();
      am.getMemoryInfo(gnsHeart);
      // availMem is in bytes.
      MEM_UNUSED = gnsHeart.availMem;
      return MEM_UNUSED;
    }
}
