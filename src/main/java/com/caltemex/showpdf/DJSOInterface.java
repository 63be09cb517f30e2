/*
 * Wraps one SrvSealUtil engine so callers can load an AIP or PDF document, log in, fill template
 * nodes, merge files, render pages to bitmaps and save. The document methods all reach the engine
 * through obj and its objID, which names the document currently open. The usual order, as in main,
 * is: optional font path, open, login, set values, then save or read back bytes. setData runs that
 * sequence on a fresh instance, while the list form of mergeFile runs it on this one. Device
 * serial lookup and license checks use the same engine, and define1 fetches a license text over
 * HTTP.
 */
package com.caltemex.showpdf;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Environment;
import android.os.StrictMode;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.net.HttpURLConnection;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import srvSeal.SrvSealUtil;

public class DJSOInterface {
    /**
     * Root of external storage; only main builds its sample paths from it.
     */
    private String sdcardPath = Environment.getExternalStorageDirectory()
            .getAbsolutePath();
    /**
     * Engine shared by every wrapper here; its objID names the open document and its numPages
     * caches that document's page count.
     */
    private SrvSealUtil obj = new SrvSealUtil();

    /*
     * 功能：该函数用于设定参数 参数：EventStr：事件名 TypeStr：参数 返回值：输入的事件名结果
     */
    public int setValue(String EventStr, String TypeStr) {
        return obj.setValue(obj.objID, EventStr, TypeStr);
    }

    /*
     * 功能：该函数加载一个模板的临时AIP文件 参数：path：文件全路径名 返回值：如果成功返回该模板的objID,失败返回小于0的数值
     */
    public int openTempFile(String path) {
        System.gc();
        return obj.openTempFile(path);
    }

    /*
     * 功能：该函数加载一个模板的临时AIP文件 参数：datas：文件字节流 返回值：如果成功返回该模板的objID,失败返回小于0的数值
     */
    public int openTempFile(byte[] datas) {
        System.gc();
        return obj.openTempFile(datas);
    }

    /*
     * 功能：该函数加载一个AIP文件 参数：path: 模板文件全路径名 返回值：如果成功返回该模板的objID,失败返回小于0的数值
     */
    public int openFile(String path) {
        System.gc();
        return obj.openFile(path);
    }

    /**
     * 直接读取AIP文件功能
     *
     * @param data aip文件数据
     * @return <=0时， 失败， >0， 成功
     */
    public int openFile(byte[] data) {
        System.gc();
        return obj.openFile(data);
    }

    /*
     * 功能：该函数用于用户登入 参数：user：用户名 status：状态 pwd：密码 返回值：1：成功 < 0：失败
     */
    public int login(String user, int status, String pwd) {
        return obj.login(obj.objID, user, status, pwd);
    }

    /*
     * 功能：该函数用户设定模板节点的值 参数：map：Map的key对应模板的节点名称，value是节点值 返回值：1
     */
    public int setModelData(Map<String, String> map) {
        // Returns 1 whether the map is empty or not and whatever each setValue returned; per-key
        // results are only printed. Keys are written in the map's iteration order.
        int res = 1;
        if (!map.isEmpty()) {
            for (String key : map.keySet()) {
                String value = map.get(key);
                res = obj.setValue(obj.objID, key, value);
                System.out.println("obj.res:" + res);
            }
            res = 1;
        }
        return res;
    }

    /**
     * 向Map中设定的所有key/value及签章驱动写入PDF
     *
     * @param aipPath   模板文件路径
     * @param fontsPath 字体文件路径(可选,如果设置成功,pdf使用设备字体,否则,使用模板文件内的字体)
     * @param pdfPath   写入的pdf文件路径
     * @param map       需要写入的key/value
     * @return 成功:true, 失败:false
     */
    public boolean setData(String aipPath, Map<String, String> map,
                           String pdfPath, String fontsPath) {
        File aip = new File(aipPath);
        if (!aip.exists()) {
            return false;
        }
        // A missing template file or an empty map fails before any engine work starts.
        if (map == null || map.size() <= 0) {
            return false;
        }
        // A separate instance with its own engine, so this object's open document and objID stay
        // untouched; coreObj is dropped when the method returns.
        DJSOInterface coreObj = new DJSOInterface();
        if (!TextUtils.isEmpty(fontsPath)) {
            // The font path is set before openTempFile so that it is already in place when the
            // template loads.
            coreObj.setValue("SET_FONTFILES_PATH", fontsPath);
        }
        int objId = coreObj.openTempFile(aipPath);
        // openTempFile returns the objID on success, so zero or below means the template did not
        // load.
        if (objId <= 0) {
            return false;
        }
        int logon = coreObj.login("HWSEALDEMO", 4, "");
        // Only a login result of exactly 1 counts as success; no values are written otherwise.
        if (logon != 1) {
            return false;
        }
        Set<String> keys = map.keySet();
        for (String key : keys) {
            String value = map.get(key);
            // Individual setValue results are ignored; only the size returned by the save decides
            // the outcome.
            coreObj.setValue(key, value);
        }

        // saveFile returns the size of the saved file on success
        return coreObj.saveFile(pdfPath) > 0;
    }

    /**
     * 合并两个pdf输出成一个生成pdf文件 说明: 如果需要操作图片,请参看{@link #getBitmap(int, int, int, float)}函数
     *
     * @param pdfPath2 需要合并的pdf文件路径
     * @param pageIndex 指定合并的页码位置
     * @return <=0时 失败, 大于0时成功
     */
    public int mergeFile(String pdfPath2, int pageIndex) {
        int mergeFile = obj.mergeFile(obj.objID, pdfPath2, pageIndex);
        // getPageCount reads the cached numPages instead of asking the engine, so it is refreshed
        // here. The list merge relies on this to append each next file after the last page.
        obj.numPages = obj.getPageCount(obj.objID);
        return mergeFile;
    }

    /**
     * 合并各个pdf文件，生成一个doc
     *
     * @param pdfs     要合并的文件列表
     * @param saveFile 存储路径
     * @param fontFile 小字库文件路径
     * @return true：合并成功，false：合并失败
     * @throws IOException
     */
    public boolean mergeFile(List<String> pdfs, String saveFile, String fontFile)
            throws IOException {
        int res;
        // A null or empty list fails at once.
        if (pdfs == null || pdfs.size() <= 0) {
            return false;
        } else if (pdfs.size() == 1) {
            // A single file needs no engine: it is copied byte for byte to saveFile, whatever its
            // format.
            File file = new File(pdfs.get(0));
            if (!file.exists()) {
                return false;
            }
            InputStream in = new FileInputStream(file);
            OutputStream fo = new FileOutputStream(saveFile);
            byte[] buffer = new byte[1444];
            int readResult = 0;
            // read returns -1 at end of file; each chunk writes only the readResult bytes actually
            // read.
            while ((readResult = in.read(buffer)) != -1) {
                fo.write(buffer, 0, readResult);
            }
            in.close();
            fo.close();
            return true;
        } else {
            if (!TextUtils.isEmpty(fontFile)) {
                setValue("SET_FONTFILES_PATH", fontFile);
            }
            // The first file becomes the base document of this instance, replacing whatever
            // obj.objID held before.
            res = openTempFile(pdfs.get(0));
            if (res <= 0) {
                return false;
            }

            res = login("HWSEALDEMO", 4, "");
            if (res != 1) {
                return false;
            }
            // Files from index 1 onward are appended in list order at the current page count, so
            // each lands after the last page. For example, with a 3-page base, file 1 goes in at
            // index 3, and numPages is then re-read. Any result other than 1 stops the merge
            // before anything is saved.
            for (int i = 1; i < pdfs.size(); i++) {
                res = mergeFile(pdfs.get(i), getPageCount());
                if (res != 1) {
                    return false;
                }
            }
            // saveFile returns the size of the saved file on success
            res = saveFile(saveFile);
            return res > 0;
        }
    }

    /*
     * 功能：该函数用于保存一个AIP文件 参数：path：模板文件全路径名 返回值：如果成功返回保存文件的大小,失败返回小于0的数值
     */
    public int saveFile(String path) {
        return obj.saveFile(obj.objID, path);
    }

    /*
     * 功能：该函数用于设定附加字段的值 参数：fbid：节点标志，字符串类型 fiid:
     * fieldid，明细字段的id，整型 可用{@link #getNodesEx(int,
     * String)}来查看哪个节点拥有的字段 sNodeValue: 待设置的值
     * 返回值：< 0：失败 > 0:成功
     */
    public int setValueEx(String fbid, int fiid, int index, String sNodeValue) {
        return obj.setValueEx(obj.objID, fbid, fiid, index, sNodeValue);
    }

    /**
     * 插入附件数据
     *
     * @param sNodeName 需要插入的 模板中的 对应节 点
     * @param embFile   附件路径
     * @param subIndex  附件的 显示名称
     * @param nPos      显示的位置，如多个附件可以同时展示 -1:显示前一附件之前 0：显示开始 1：显示前一附件之后
     * @param nAtt      显示的样式，-2：X 1：图片 2：表格 3：音频
     * @return 小于0：失败
     */
    public int insertEmbFile(String sNodeName, String embFile, int subIndex,
                             int nPos, int nAtt) {
        return obj.insertEmbFile(obj.objID, sNodeName, embFile,
                subIndex, nPos, nAtt);
    }

    /*
     * 功能：该函数用于获取AIP文件的字流 返回值：文件字节流
     */
    public byte[] getTempFile() {
        return obj.getAIPData(obj.objID);
    }

    /*
     * 功能：该函数用于获取签章后的PDF文件的字节流 返回值：文件字节流
     */
    public byte[] getFile() {
        return obj.getData(obj.objID);
    }

    /*
     * 功能：该函数用于获取pdf的总页数 返回值：PDF的总页数
     */
    public int getPageCount() {
        // Returns the engine's cached numPages field rather than querying the document; mergeFile
        // in this class refreshes it.
        return obj.numPages;
    }

    /*
     * 功能：该函数用于获取设备的IMEI号，取不到时依次使用设备ID、Mac地址 返回值：设备序列号
     */
    public String getserialno(Context context) {
        // Lookup order is IMEI, then TelephonyManager.getDeviceId, then the wlan0 MAC address;
        // each later step runs only while the result is still null or empty.
        String deviceId = "";
        TelephonyManager mTm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        if (mTm != null) {
            Class<?> tmClass = mTm.getClass();
            try {
                // getImei(int) is looked up by reflection and called for slot 0; if the method is
                // missing or the call fails, the device ID is tried at once instead.
                deviceId = (String) tmClass.getDeclaredMethod("getImei",
                        int.class).invoke(mTm, 0);
                if (deviceId != null && !"".equals(deviceId)) {
                    Log.i("设备序列号：", "IMEI:" + deviceId);
                }
            } catch (IllegalAccessException | IllegalArgumentException
                    | InvocationTargetException | NoSuchMethodException e) {
                deviceId = getDeviceId(context);
            }
        }
        if (deviceId == null || deviceId.equals("")) {
            deviceId = getDeviceId(context);
            if (deviceId != null && !"".equals(deviceId)) {
                Log.i("设备序列号：", deviceId);
            }
        }
        if (deviceId == null || deviceId.equals("")) {
            // getMacAddress returns an empty string rather than null when nothing is found, so the
            // result here is never null.
            deviceId = getMacAddress();
        }
        return deviceId;
    }

    /**
     * 获得Mac地址
     */
    private String getMacAddress() {
        try {
            List<NetworkInterface> all = Collections.list(NetworkInterface
                    .getNetworkInterfaces());
            for (NetworkInterface nif : all) {
                // Only the interface named wlan0 is considered, and the first match returns, so no
                // other interface is read.
                if (!nif.getName().equalsIgnoreCase("wlan0"))
                    continue;

                byte[] macBytes = nif.getHardwareAddress();
                if (macBytes == null) {
                    // If wlan0 has no hardware address, an empty string is returned without trying
                    // other interfaces.
                    return "";
                }

                StringBuilder res1 = new StringBuilder();
                for (byte b : macBytes) {
                    // Each byte becomes two uppercase hex digits plus a colon. For example, bytes
                    // 0x0A and 0x1B give "0A:1B:", and the trailing colon is removed below.
                    res1.append(String.format("%02X:", b));
                }

                if (res1.length() > 0) {
                    res1.deleteCharAt(res1.length() - 1);
                }
                return res1.toString();
            }
        } catch (SocketException e) {
            e.printStackTrace();
        }
        // Reached when no wlan0 interface exists or enumeration throws.
        return "";
    }

    private String getDeviceId(Context context) {
        TelephonyManager mTm = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Empty when the telephony service is unavailable.
        return (mTm != null) ? mTm.getDeviceId() : "";
    }

    /**
     * 用设备序列号校验授权
     *
     * @param context 上下文
     * @param lic     lic内容
     * @return 校验结果
     */
    public int verifyLic(Context context, String lic) {
        String SerialNo = this.getserialno(context);
        if (SerialNo != null) {
            // The license text is passed to the engine with a STR: prefix, together with the
            // serial from getserialno, so the check is tied to this device's IMEI, device ID or
            // MAC address.
            return obj.verifyLic(SerialNo, "STR:" + lic);
        } else {
            return -1;
        }
    }

    /**
     * 获取签章后pdf的图片实例
     *
     * @param pageNo 需要生成图片的页码
     * @param width  需要的图片宽度
     * @param height 需要的图片高度
     * @param ratio  图片的缩放比例
     * @return Bitmap 图片实例
     */
    public Bitmap getBitmap(int pageNo, int width, int height, float ratio) {
        // Needs a positive objID and a zero-based pageNo below numPages; otherwise null is
        // returned and nothing is drawn.
        if (obj.objID <= 0 || pageNo < 0
                || pageNo > obj.numPages - 1) {
            return null;
        }
        obj.gotoPageNew(pageNo);
        float pageWidth = obj.getPageWidth(obj.objID);
        float pageHeight = obj.getPageHeight(obj.objID);
        float deltaY = 0;
        float deltaX = 0;
        int resWidth = 0;
        int resHeight = 0;
        float ResRatio = 0;
        // With both bounds given, the smaller scale wins, so the page fits inside the box with its
        // aspect kept. For example, a 600x800 page in a 300x300 box gives hRatio 0.5 and pRatio
        // 0.375, so ResRatio is 0.375 and the bitmap is 225x300.
        if (width > 0 && height > 0) {
            float hRatio = width / pageWidth;
            float pRatio = height / pageHeight;
            if (pRatio < hRatio) {
                ResRatio = pRatio;
            } else {
                ResRatio = hRatio;
            }
            resWidth = (int) (pageWidth * ResRatio);
            resHeight = (int) (pageHeight * ResRatio);
        } else if (width > 0 && height <= 0) {
            ResRatio = width / pageWidth;
            resWidth = (int) (pageWidth * ResRatio);
            resHeight = (int) (pageHeight * ResRatio);
        } else if (width <= 0 && height > 0) {
            ResRatio = height / pageHeight;
            resWidth = (int) (pageWidth * ResRatio);
            resHeight = (int) (pageHeight * ResRatio);
        } else {
            // With no usable bounds, ratio is used directly as the scale and must be positive.
            if (ratio <= 0) {
                return null;
            }
            ResRatio = ratio;
            resWidth = (int) (pageWidth * ResRatio);
            resHeight = (int) (pageHeight * ResRatio);
        }
        Bitmap bm = Bitmap.createBitmap(resWidth, resHeight,
                Bitmap.Config.ARGB_8888);
        bm.setHasAlpha(false);// 将当前的Bitmap对象设置为不包含透明度的类型
        // The bitmap is filled white first, so areas the engine leaves undrawn come out white.
        bm.eraseColor(Color.parseColor("#ffffff"));
        // The same scale is used on both axes with zero offsets, so the page is drawn from the
        // bitmap's top-left corner and fills the whole bitmap size.
        obj.setAndroidPageInfo(obj.objID, ResRatio, ResRatio,
                (int) deltaX, (int) deltaY, resWidth, resHeight);
        // Attach, draw and detach run in this order: the bitmap becomes the engine's drawing
        // target only for this render.
        obj.attachPageBmp(bm, obj.objID);
        obj.drawAndroidPage(obj.objID);
        obj.detachPageBmp(bm, obj.objID);
        return bm;
    }

    public String define1(String strURL, String mng_id, String machineInfo)
            throws IOException {
        // Any empty argument returns an error text instead of throwing; results that start with
        // "error-" mark failures throughout this method.
        if (TextUtils.isEmpty(strURL) || TextUtils.isEmpty(mng_id)
                || TextUtils.isEmpty(machineInfo)) {
            return "error-未能生成返回信息,参数有空值";
        }
        String path = strURL + "/KeyAuth/manage/getLicAndriod.jsp";

        // Permits all operations on the calling thread, including network access, so the blocking
        // request below raises no StrictMode violation on the main thread. The relaxed policy
        // stays set on that thread after this method returns.
        StrictMode.ThreadPolicy policy = new StrictMode.ThreadPolicy.Builder()
                .permitAll().build();
        StrictMode.setThreadPolicy(policy);
        URL url = new URL(path);
        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
        conn.setConnectTimeout(10000);
        conn.setRequestMethod("POST");
        StringBuilder params = new StringBuilder();
        // Both values are URL-encoded as UTF-8 form fields, so the body is ASCII and its byte
        // length matches the Content-Length sent.
        params.append("machineInfo="
                + URLEncoder.encode(machineInfo, "UTF-8"));
        params.append("&mng_id=" + URLEncoder.encode(mng_id, "UTF-8"));
        byte[] data = params.toString().getBytes();
        conn.setRequestProperty("Content-Type",
                "application/x-www-form-urlencoded");
        conn.setRequestProperty("Content-Length", data.length + "");
        conn.setDoOutput(true);// 标示是否可以提交数据
        OutputStream outStream = conn.getOutputStream();// 写出流
        outStream.write(data);
        outStream.flush();
        outStream.close();

        // getResponseCode sends the request and reads the status; a body is read only for 200.
        int responseCode = conn.getResponseCode();
        if (responseCode == 200) {
            InputStream is = conn.getInputStream();
            ByteArrayOutputStream output = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];

            int len = 0;
            while ((len = is.read(buffer)) != -1) {
                output.write(buffer, 0, len);
            }
            is.close();
            output.close();
            byte[] result = output.toByteArray();
            // Decoded with the platform default charset.
            String res = new String(result);
            if (TextUtils.isEmpty(res)) {
                // An empty body returns null rather than an "error-" string, so callers must check
                // for both.
                return null;
            }
            // substring(8) drops the "android:" prefix, so "android:x-abc" returns "error-x-abc".
            // The server-error prefix drops only its first character, giving "error--" followed by
            // the rest.
            if (res.startsWith("android:x-") || res.startsWith("android:X-")) {
                return "error-" + res.substring(8);
            } else if (res.startsWith("x-服务器异常")) {
                return "error-" + res.substring(1);
            }
            // Any other body is returned as the license text.
            return res;

        } else {
            return "error-未能生成返回信息,服务器返回code=" + responseCode;
        }
    }

    /**
     * 获取节点信息
     *
     * @param handle 句柄，设置为-1，查询的时候为LUI给出的值，
     *               set时为GetNodeExInfo给出的hEdit句柄
     * @param value  节点信息为设置时，输入的value； 查询时无用
     * @return 返回带 分隔符的值
     */
    public String getNodesEx(int handle, String value) {
        return obj.copyNodesEx(obj.objID, handle, value);
    }

    public static void main(String[] args) {
        // Sample run in the required order: font path before open, login before writing nodes,
        // save last.
        DJSOInterface obj = new DJSOInterface();
        obj.setValue("SET_FONTFILES_PATH", obj.sdcardPath + "/caltemex/fonts/");

        obj.openTempFile(obj.sdcardPath + "/caltemex/test.aip");

        obj.login("HWSEALDEMO", 4, "");

        Map<String, String> map = new HashMap<String, String>();
        map.put("biztype", "1111");
        map.put("custname", "22222");

        obj.setModelData(map);

        obj.saveFile(obj.sdcardPath + "/caltemex/test.pdf");

    }
    public void define( String serialNo, String lic)
    {
    			// Unlike verifyLic, the serial is supplied by the caller, and the result is only
    			// logged, not returned.
    			int ret = obj.verifyLic(serialNo,
                        "STR:" + lic);
    	Log.d("clf", "tt="+ret);
    }
        
}
