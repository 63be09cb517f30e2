package com.caltemex.showpdf;

import android.annotation.SuppressLint;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.StrictMode;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import com.caltemex.editutil.DJMusicPlayer;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import org.json.JSONObject;

import srvSeal.Base64;
import srvSeal.DesUtils;
import srvSeal.SrvSealUtil;

@SuppressLint("NewApi")
public class DJContentView extends SurfaceView implements SurfaceHolder.Callback {
	
	private SOThread sothread = null;
	private SrvSealUtil core;
	private int busy = 0;
	private boolean isRecordSignData = false;
	private String currUserName = "";
	private int authority = 3;
	private int penColor = -16777216;
	private int pageNum;
	
	/*
	 * 根据服务器地址对文档进行签名或盖章
	 * 
	 * @param serverUrl
	 *            ESS电子签章系统服务器地址
	 * @param sealData
	 *            印章数据
	 * @param sealType
	 *            盖章类型，只接受0、4或8；为0时通过setSealBmpData设置印章
	 * @param keySn
	 *            登录服务器的账号
	 * @param pwd
	 *            登录服务器的密码
	 * @param pageNo
	 *            要盖章的页码。以0为起始值
	 * @param x
	 *            印章x坐标，范围0-50000
	 * @param y
	 *            印章y坐标，范围0-50000
	 * @param sealZoom
	 *            印章缩放比例，必须大于0
	 * @param reloadFile
	 *            是否重新加载最新文档
	 * @return byte[]或null。若返回null，请调用log看日志输出的错误描述
	 */
	public byte[] toOldSign(String serverUrl, String sealData, int sealType,
			String keySn, String pwd, int pageNo, int x, int y, int sealZoom,
			boolean reloadFile) {

		if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(sealData)) {
			Log.d("caltemex", "toOldSign()错误的入参：ip或者sealData为空");
			return null;
		}
		if (sealType != 0 && sealType != 4 && sealType != 8) {
			Log.d("caltemex", "toOldSign()错误的入参：不识别的sealType类型");
			return null;
		}
		if (pageNo < 0 || pageNo >= pageNum) {
			Log.d("caltemex", "toOldSign()错误的入参：pageNo页码超出范围");
			return null;
		}
		if (x < 0 || x > 50000 || y < 0 || y > 50000) {
			Log.d("caltemex", "toOldSign()错误的入参：x,y坐标超出0-50000范围");
			return null;
		}
		if (sealZoom <= 0) {
			Log.d("caltemex", "toOldSign()错误的入参：sealZoom必须大于0");
			return null;
		}

		if (reloadFile) {
			byte[] temp = getFile();
			saveFile("");
			if (core.openFile(temp) < 1) {
				Log.d("caltemex", "toSign():转换pdf文档时重载失败");
				return null;
			}
		}

		try {
			int res = -1;
			String info = "";

			if (sealType == 0) {
				info = String.format("%d,%d,%d,%d,%s", pageNo, x, sealType, y,
						"");
				core.setSealMode(core.objID, 1);
				res = core.setSealBmpData(core.objID, sealData, sealZoom);
				if (res != 1) {
					Log.d("caltemex", "toOldSign():设置印章错误res=" + res);
					return null;
				}
			} else {
				core.setSealMode(core.objID, 1);
				info = String.format("%d,%d,%d,%d,%s", pageNo, x, sealType, y,
						sealData);
			}

			res = core.addSeal(core.objID, info, "", "AUTO_ADD_SEAL_FROM_PATH");
			if (res != 1) {
				Log.d("caltemex", "toOldSign():盖章错误res=" + res);
				return null;
			}

			byte[] srcData = core.getData(core.objID);
			byte[] data = core.getSignSHAData(core.objID);
			int offset = core.getSignPos(core.objID);

			String src_data = Base64.encodeToString(data);

			if (!serverUrl.endsWith("/")) {
				serverUrl += "/";
			}
			serverUrl += "Seal/general/interface/UserSign.jsp";
			StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
					.permitAll().build();
			StrictMode.setThreadPolicy(policy);

			HttpURLConnection conn = (HttpURLConnection) new URL(serverUrl)
					.openConnection();
			conn.setConnectTimeout(10000);
			conn.setRequestMethod("POST");
			String param = new StringBuffer().append("SIGN_MODE=2")
					.append("&KEY_SN=")
					.append(URLEncoder.encode(keySn, "gb2312"))
					.append("&SRC_DATA=").append(src_data).append("&PWD=")
					.append(pwd).toString();

			conn.setRequestProperty("Content-Type",
					"application/x-www-form-urlencoded");
			conn.setRequestProperty("Content-Length",
					param.getBytes().length + "");
			conn.setDoOutput(true); // 设置是否有输出
			OutputStream outStream = conn.getOutputStream();
			outStream.write(param.getBytes());
			outStream.flush();
			outStream.close();
			int code = conn.getResponseCode();

			Log.d("caltemex", "code=" + code);
			if (code != 200) {
				Log.d("caltemex", "toOldSign():服务器返回错误,code=" + code);
				return null;
			}
			// 得到输入流
			InputStream inputStream = conn.getInputStream();
			ByteArrayOutputStream outStr = new ByteArrayOutputStream();
			byte[] buffer = new byte[1024];
			int len = 0;
			while ((len = inputStream.read(buffer)) != -1) {
				outStr.write(buffer, 0, len);
			}
			inputStream.close();
			outStr.close();
			byte[] b = outStr.toByteArray();
			String temp = new String(b, "gb2312");

			if (TextUtils.isEmpty(temp)) {
				Log.d("caltemex", "toOldSign():服务器返回数据空!");
				return null;
			}

			String[] value = temp.split("::");
			if (value != null && value.length == 4) {
				if ("0".equals(value[1])) {
					return chgBs(srcData, offset, Base64.decode(value[2]));
				} else if ("1".equals(value[1])) {
					Log.d("caltemex", "toOldSign():error-" + value[2]);
					return null;
				}
			} else {
				Log.d("caltemex", "toOldSign():error-" + temp);
				return null;
			}
			Log.d("caltemex", "toOldSign():error-" + temp);
			return null;
		} catch (Exception e) {
			Log.d("clf", "---------------------Exception");
			e.printStackTrace();
			Log.d("caltemex", "exception=" + e.getMessage());
			return null;
		}
	}

	private static byte[] chgBs(byte[] src, int offset, byte[] des) {
		byte[] temp = new byte[des.length * 2];
		try {
			for (int i = 0; i < des.length; i++) {
				byte[] tt = bt2bt(des[i]);
				int t = i * 2;
				temp[t] = tt[0];
				temp[t + 1] = tt[1];
			}

			int toLen = temp.length;
			for (int m = offset; m < offset + toLen; m++) {
				src[m] = temp[m - offset];
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		return src;
	}

	private static byte[] bt2bt(byte a) throws Exception {
		byte[] b = new byte[2];
		b[0] = toByte((a & 0xf0) >> 4);
		b[1] = toByte(a & 0xf);
		return b;
	}

	/**
	 * 资源回收
	 */
	public void disposeResource() {
		if (sothread != null) {
			sothread.interrupt();
		}
		if (bitmap != null && !bitmap.isRecycled()) {
			int i = 0;
			while (busy != 0 && i < 10) {
				i++;
				try {
					Thread.sleep(100);
				} catch (InterruptedException e) {
					e.printStackTrace();
				}
			}
			bitmap.recycle();
		}
		if (mediaPlayer != null) {
			mediaPlayer.releaseRes();
		}
		System.gc();
	}

	/**
	 * 是否记录手写笔迹数据
	 * 
	 * @param isRecordSignData
	 *            建议在绘制笔迹前调用
	 */
	public void setRecordSignData(boolean isRecordSignData) {
		this.isRecordSignData = isRecordSignData;
		if (isRecordSignData && signData == null) {
			signData = new ArrayList<String>();
		}
	}

	// 清空所有已记录的笔迹数据
	private void clearSignDatas() {
		if (signData != null) {
			signData.clear();
		}
		signDatas.clear();
	}

	private void clearLastSignDatas() {
		if (signData != null) {
			signData.clear();
		}
		if (signDatas.size() > 1) {
			signDatas.remove(signDatas.size() - 1);
		}
	}

	/**
	 * 所有笔迹数据
	 * 
	 * @return List<List<String>>类型的返回值
	 */
	public List<List<String>> getSignDatas() {
		if (signDatas != null) {
			if (signData != null && signData.size() > 2) {
				signDatas.add(signData);
				signData = new ArrayList<String>();
			}
		}
		return signDatas;
	}

	/**
	 * 手写笔迹数据
	 * 
	 * @return String类型的返回值
	 */
	public String getHandleSignData() {
		if (signDatas != null && signDatas.size() > 0) {
			if (signData != null && signData.size() > 2) {
				signDatas.add(signData);
				signData = new ArrayList<String>();
			}
			StringBuilder temp = new StringBuilder();
			StringBuilder one = new StringBuilder();
			StringBuilder p = new StringBuilder();
			for (List<String> line : signDatas) {
				one.setLength(0);
				p.setLength(0);
				for (int i = line.size() - 1; i >= 0; i--) {
					String node = line.get(i);
					String[] points = node.split(",");
					if (i == 0) {
						p.setLength(0);
						p.append(points[0]).append(",");
						p.append(points[1]).append(",");
						p.append(points[2]).append(";");
						one.insert(0, p.toString());
					} else {
						p.setLength(0);
						p.append(points[0]).append(",");
						p.append(points[1]).append(",");
						p.append(points[2]).append(";");
						one.insert(0, p.toString());
					}
				}
				one.append(")");
				one.insert(0, "(");
				temp.append(one);
			}
			if (penColor != Color.BLACK) {
				temp.insert(0, "," + getColorStr(penColor));
			}
			temp.insert(0, "P1024");
			temp.insert(0, getHeight() + ",");
			temp.insert(0, getWidth() + ",");
			return temp.toString();
		}
		return "";
	}

	private String getColorStr(int penColor) {
		int red = Color.red(penColor);
		int green = Color.green(penColor);
		int blue = Color.blue(penColor);
		String temp = Integer.toHexString(red);
		if (temp.length() == 1) {
			temp = "0" + temp;
		}
		String sReturn = "#" + temp;
		temp = Integer.toHexString(green);
		if (temp.length() == 1) {
			temp = "0" + temp;
		}
		sReturn += temp;
		temp = Integer.toHexString(blue);
		if (temp.length() == 1) {
			temp = "0" + temp;
		}
		sReturn += temp;
		return sReturn;
	}

	/**
	 * 撤销录入所有笔迹，或者仅撤销最后一次笔迹
	 * 
	 * @param isAll
	 *            true全部撤销，false撤销最后一条笔迹
	 */
	public void undoAll(boolean isAll) {
		if (isAll) {
			core.undoAll(core.objID);
			if (isRecordSignData) {
				clearSignDatas();
			}
		} else {
			core.undo(core.objID);
			if (isRecordSignData) {
				clearLastSignDatas();
			}
		}
		xukuangDraw = 0;
		freshPDF();
	}

	/**
	 * 返回页总数
	 * 
	 * @return int类型的返回值
	 */
	public int getPageCount() {
		return pageNum;
	}

	/**
	 * 返回文档原始宽度
	 * 
	 * @return
	 */
	public float getPageWidth() {
		return core.getPageWidth(core.objID);
	}

	/**
	 * 返回文档原始高度
	 * 
	 * @return
	 */
	public float getPageHight() {
		return core.getPageHeight(core.objID);
	}

	/**
	 * 文档是否已保存
	 * 
	 * @return
	 */
	public int isSaved() {
		return core.isSaved(core.objID);
	}

	/**
	 * 查找pdf文档中的文字
	 * 
	 * @param findStr
	 *            查找的文字
	 * @param startPage
	 *            起始页
	 * @param endPage
	 *            结束页
	 * @return 查找结果
	 */
	public String findText(String findStr, int startPage, int endPage,
			int number, int alert) {
		return core.findText(core.objID, findStr, startPage, endPage, number,
				alert);
	}

	/**
	 * 查找pdf文档中的文字（扩展）
	 * 
	 * @param findStr
	 *            查找的文字
	 * @param startPage
	 *            起始页
	 * @param endPage
	 *            结束页
	 * @return 查找结果
	 */
	public String findTextEx(String findStr, int startPage, int endPage,
			int number, int alert, int newPage) {
		return core.findTextEx(core.objID, findStr, startPage, endPage, number,
				alert, newPage);
	}

	/**
	 * 返回当前文档数据
	 */
	public byte[] getFile() {
		return core.getData(core.objID);
	}
	
	/**
	 * 获取当前已设置过的AIP数据
	 * @return
	 */
	public byte[] getTempFile(){
		return core.getAIPData(core.objID);
	}

	/**
	 * 返回当前文档数据的base64编码内容（去除换行）
	 */
	public String getFileBase64() {
		byte[] bytes = core.getData(core.objID);
		String base64 = Base64.encodeToString(bytes);
		base64 = base64.replaceAll("\r\n", "");
		base64 = base64.replaceAll("\n", "");
		base64 = base64.replaceAll("\r", "");
		return base64;
	}
	
	/**
	 * 返回当前AIP数据的base64编码内容（去除换行）
	 */
	public String getTempFileBase64() {
		byte[] bytes = core.getAIPData(core.objID);
		String base64 = Base64.encodeToString(bytes);
		base64 = base64.replaceAll("\r\n", "");
		base64 = base64.replaceAll("\n", "");
		base64 = base64.replaceAll("\r", "");
		return base64;
	}

	/**
	 * 扩展获取信息方法
	 * 
	 * @return 获取到的信息，以errorcode=-3开头时返回空字符串
	 */
	public String getValueEx(String infoID, int pageIndex, String location,
			int value, String other) {
		String res = core.getValueEx(core.objID, infoID, pageIndex, location,
				value, other);
		if (!TextUtils.isEmpty(res)) {
			if (res.startsWith("errorcode=-3")) {
				res = "";
			}
		}
		return res;
	}

	/**
	 * 获取信息方法
	 * 
	 * @param infoID
	 *            要获取的信息类型
	 * @return 获取到的信息，以errorcode=-3开头时返回空字符串
	 */
	public String getValue(String infoID) {
		String res = core.getValue(core.objID, infoID);
		if (!TextUtils.isEmpty(res)) {
			if (res.startsWith("errorcode=-3")) {
				res = "";
			}
		}
		return res;
	}

	/**
	 * 验证deviceLic授权码
	 * 
	 * @param serialno
	 *            设备序列号
	 * @param deviceLic
	 *            授权码
	 * @return 验证结果；serialno为空时返回-999
	 */
	private int verifyLic(String serialno, String deviceLic) {
		if (serialno == null || "".equals(serialno)) {
			return -999;
		} else {
			return core.verifyLic(serialno, "STR:" + deviceLic);
		}

	}
	
	
	/**
	 * 直接用deviceLic授权码进行验证
	 * @param deviceLic
	 * @return 验证结果；设备序列号为空时返回-999
	 */
	public int verifyLic(String deviceLic) {
		if (getserialno() == null || "".equals(getserialno())) {
			return -999;
		} else {
			return core.verifyLic(getserialno(),
					"STR:" + deviceLic);
		}
	}

	/**
	 * 根据设备序列号获取授权码并验证
	 * 
	 * @return 验证结果
	 * 
	 *         -996：设备序列号或授权码为空
	 * 
	 *         -997：获取授权码时IO异常
	 */
	public int verifyLic() {
		String deviceId = getserialno();
		if(TextUtils.isEmpty(deviceId)){
			Log.d("caltemex","verifyLic:deviceId is null");
			return -996;
		}
		
		try {
			String deviceLic = InternalUtil.getLicValueC(deviceId);
			if(TextUtils.isEmpty(deviceLic)){
				return -996;
			}
			
			return verifyLic(deviceLic);
		} catch (IOException e) {
			e.printStackTrace();
			return -997;
		}
	}

	/**
	 * 根据Id获取授权码并验证
	 * 
	 * @param id
	 *            要获取授权码的Id
	 * @return 验证结果
	 * 
	 *         -996：key或授权码为空
	 * 
	 *         -997：获取授权码时IO异常
	 * 
	 *         -998：授权文件不存在
	 */
	public int verifyLicById(String id) {
		if (!InternalUtil.existsFile()) {
			return -998;
		}
		String deviceId = getserialno();
		String key = InternalUtil.createKey(deviceId, id);
		if(TextUtils.isEmpty(key)){
			Log.d("caltemex","verifyLicense:key is null");
			return -996;
		}
		String deviceLic = "";
		
		try {
			deviceLic = InternalUtil.getLicValue(key);
		} catch (IOException e) {
			e.printStackTrace();
			return -997;
		}
		
		if(TextUtils.isEmpty(deviceLic)){
			Log.d("caltemex","verifyLicense:lic is null");
			return -996;
		}
		
		return verifyLic(deviceLic);
	}

	/**
	 * 将给定数组转换为16进制字符串
	 * 
	 * @param sourceByte
	 *            需转换的byte数组
	 * @param arrayLength
	 *            需转换的长度
	 * @return 16进制字符串
	 */
	public static String bytearrayToHexString(byte[] sourceByte, int arrayLength) {
		StringBuffer sb = new StringBuffer(""); // 定义一个字符串保存每一个字符对应的十六进制
		// 若参数小于0则设为0
		if (arrayLength < 0) {
			arrayLength = 0;
		}

		// 若参数大于byte的长度，则设置为byte的长度
		if (arrayLength > sourceByte.length) {
			arrayLength = sourceByte.length;
		}

		for (int i = 0; i < arrayLength; i++) {
			int v = sourceByte[i] & 0xF0;

			v = v >> 4;

			// 取得该字符对应的十六进制的字符
			sb.append("0123456789abcdef".charAt((byte) v));

			v = sourceByte[i] & 0xF;
			sb.append("0123456789abcdef".charAt((byte) v));
		}

		return sb.toString();
	}

	/**
	 * 服务器登陆
	 * 
	 * @param serverUrl
	 *            服务器地址
	 * @param username
	 *            用户名
	 * @param password
	 *            密码
	 * @param typeFace
	 *            系统标识
	 * @return 成功返回"ok"，失败返回以"fail-"开头的描述
	 */
	public String serverLogin(String serverUrl, String username,
			String password, String typeFace) {
		String char_table = getserialno();
		if (TextUtils.isEmpty(char_table)) {
			return "fail-serialNo空";
		}
		if (TextUtils.isEmpty(serverUrl) || TextUtils.isEmpty(username)) {
			return "fail-空的参数值";
		}
		if (!serverUrl.endsWith("/")) {
			serverUrl = serverUrl + "/";
		}

		StrictMode.setThreadPolicy(new StrictMode.ThreadPolicy.Builder()
				.permitAll().build());
		InputStream is = null;
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-256");
			byte[] digest_sha = sha.digest(password.getBytes());
			String sha_password = bytearrayToHexString(digest_sha,
					digest_sha.length);
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			byte[] digest_md5 = md5.digest(char_table.getBytes());
			String uuid_md5 = bytearrayToHexString(digest_md5,
					digest_md5.length);
			JSONObject jsonMap = new JSONObject();
			jsonMap.put("userId", URLEncoder.encode(username, "UTF-8"));
			jsonMap.put("userPassword", sha_password);
			jsonMap.put("systemId", URLEncoder.encode(typeFace, "UTF-8"));
			jsonMap.put("uuid", uuid_md5);
			jsonMap.put("imei", "imei");
			URL url = new URL(serverUrl + "ESS/api/serviceForMobile/"
					+ "Authentication");
			HttpURLConnection connection = (HttpURLConnection) url
					.openConnection();
			connection.setConnectTimeout(3000); // 设置超时时间
			connection.setDoOutput(true);
			connection.setDoInput(true);
			connection.setRequestMethod("POST");
			connection.setUseCaches(false);
			// 设置文件类型:
			connection.setRequestProperty("Content-Type", "application/json");
			connection.connect();
			String jsonStr = jsonMap.toString();
			// 由于是post请求，参数要放在http正文内，因此需要通过输出流进行写入：
			OutputStream os = new BufferedOutputStream(
					connection.getOutputStream());
			os.write(jsonStr.getBytes("UTF-8"));
			os.flush();
			os.close();
			int code = connection.getResponseCode();
			if (code == 200) {
				is = new BufferedInputStream(connection.getInputStream());
				ByteArrayOutputStream baos = new ByteArrayOutputStream();
				byte[] bt = new byte[1024];
				int len = 0;
				while ((len = is.read(bt)) != -1) {
					baos.write(bt, 0, len);
				}
				is.close();
				baos.close();
				connection.disconnect();
				byte[] b = baos.toByteArray();
				jsonStr = new String(b, "UTF-8");
				JSONObject jsonObject = new JSONObject(jsonStr);
				int mCode = jsonObject.getInt("code");
				String message = jsonObject.getString("message");
				int timeCode = -1;
				int verifyCode = -1;
				int loginCode = -1;
				if (mCode == 1) {
					JSONObject data = jsonObject.getJSONObject("data");
					int authority = data.getInt("authority");

					Log.d("caltemex", "authority=" + authority);
					if (handAuthority(authority) || sealAuthority(authority)) {
						String certificateType = data
								.getString("certificateType"); // 证书类型，0:无证书，1:cer证书，2:pfx证书
						String certContent;
						if ("0".equals(certificateType)) {
							certPath = "";
							certPwd = "";
						} else {
							certContent = data.getString("certContent");
							if (TextUtils.isEmpty(certContent)) {
								certPath = "";
								certPwd = "";
							} else if ("1".equals(certificateType)) {
								byte[] data1 = Base64.decode(certContent);
								File f = new File(
										Environment
												.getExternalStorageDirectory()
												+ File.separator + "caltemex");
								if (!f.exists()) {
									f.mkdirs();
								}
								FileOutputStream fos = new FileOutputStream(
										CER_PATH);
								fos.write(data1);
								fos.flush();
								fos.close();
								certPath = CER_PATH;
								certPwd = "";
							} else if ("2".equals(certificateType)) {
								byte[] data2 = Base64.decode(certContent);
								File f = new File(getContext().getFilesDir(),
										"caltemex");
								if (!f.exists()) {
									f.mkdirs();
								}
								File pfxFile = new File(f, "djuser.pfx");
								FileOutputStream fos = new FileOutputStream(
										pfxFile);
								fos.write(data2);
								fos.flush();
								fos.close();
								certPath = pfxFile.getAbsolutePath();
								String pwd = data.getString("certPassword");
								DesUtils des = new DesUtils("DES_KEY_PLACEHOLDER");
								certPwd = des.decrypt(pwd);
							}
						}
					} else {
						// 无手写及盖章权限时直接登录成功
						this.authority = authority;
						return "ok";
					}
					String serverTime = data.getString("serverTime");
					String userCode = data.getString("userName");
					String authentication = data.getString("authentication");

					verifyCode = verifyLic(authentication);
					if (verifyCode == 1) {
						loginCode = core.login(core.objID, username, 2, "");
						if (loginCode == 1) {
							currUserName = username;
							if (!TextUtils.isEmpty(serverTime)) {
								long time = Long.parseLong(serverTime) * 1000;
								time += 500;
								SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
										"yyyy-MM-dd HH:mm:ss");
								timeCode = setValue("SET_SERVER_TIME",
										simpleDateFormat.format(time));
								Log.d("caltemex", "timeCode=" + timeCode);
							}
							if (!TextUtils.isEmpty(userCode)) {
								int setUserCode = setUserInfoEx(
										username, 0, 1, userCode);
								Log.d("caltemex", "setUserCode=" + setUserCode);
							}
							this.authority = authority;
							return "ok";
						} else {
							return "fail-loginCode=" + loginCode;
						}
					} else {
						return "fail-verifyCode=" + verifyCode;
					}
				} else {
					return "fail-mCode=" + mCode + ";" + "message=" + message;
				}
			} else {
				connection.disconnect();
				return "fail-code=" + code;
			}
		} catch (Exception e) {
			return "fail-Exception=" + e.getMessage();
		}
	}

	private List<String> signData;
	private static final String PFX_PATH = Environment
			.getExternalStorageDirectory() + File.separator + "caltemex"
			+ File.separator + "djuser.pfx";
	private static final String CER_PATH = Environment
			.getExternalStorageDirectory() + File.separator + "caltemex"
			+ File.separator + "djuser.cer";
	private List<List<String>> signDatas = new ArrayList<List<String>>();
	private int xukuangDraw = 0;
	private DJMusicPlayer mediaPlayer;
	private Bitmap bitmap;
	private String certPath;
	private String certPwd;
}
