/*
 * Groups static helpers: a list of live Activities that exit() finishes together, a device
 * identifier lookup, HTTP downloads into a directory, opening a local file in another app, and
 * small string checks. Activities join the list through AddActivity and leave through
 * RemoveActivity, always under a lock on the list. The three public download methods all go
 * through fetch and differ in what they return on failure ("", "0" or 0) and in whether they reuse
 * a local copy or open the result. fetch names the local file after the URL's last path segment,
 * so two URLs with the same last segment write to the same file.
 */
package com.android.yawei.jhoa.utils;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.content.FileProvider;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

/**
 * 全局 Activity 栈（退出时全部关闭）、设备标识、文件下载与打开等工具
 */
public final class SysExitUtil {

    /**
     * Every access synchronizes on this list itself.
     */
    private static final List<Activity> activityList = new ArrayList<Activity>();
    /** 服务端可转换为网页在线预览的扩展名 */
    private static final List<String> PREVIEW_EXT = Arrays.asList("doc", "docx", "xls", "xlsx", "ppt", "pptx", "wps", "txt");

    private SysExitUtil() {
    }

    public static void AddActivity(Context context) {
        synchronized (activityList) {
            // Non-Activity contexts are ignored, and an Activity already in the list is not added
            // twice.
            if (context instanceof Activity && !activityList.contains(context)) {
                activityList.add((Activity) context);
            }
        }
    }

    public static void RemoveActivity(Context context) {
        synchronized (activityList) {
            activityList.remove(context);
        }
    }

    /** 关闭栈中所有 Activity */
    public static void exit() {
        List<Activity> list;
        synchronized (activityList) {
            // Copying and clearing under the lock, then finishing outside it, means an Activity
            // that calls RemoveActivity during its own shutdown never changes the list being
            // iterated.
            list = new ArrayList<Activity>(activityList);
            activityList.clear();
        }
        for (Activity activity : list) {
            if (!activity.isFinishing()) {
                activity.finish();
            }
        }
    }

    /** 设备标识：有权限时取 IMEI，否则取 ANDROID_ID，失败返回空串 */
    public static String getIMEI(Context context) {
        try {
            // The telephony device ID is only tried below API 29 and with READ_PHONE_STATE
            // granted, since from API 29 ordinary apps can no longer read it; otherwise the code
            // goes straight to ANDROID_ID.
            if (Build.VERSION.SDK_INT < 29 && context.checkCallingOrSelfPermission(
                    Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                // A null or empty ID falls through to ANDROID_ID, as does any exception, which is
                // only printed.
                String id = tm == null ? null : tm.getDeviceId();
                if (!TextUtils.isEmpty(id)) {
                    return id;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        try {
            String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            return id == null ? "" : id;
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 下载签批 PDF 到 dirPath，返回本地路径，失败返回 ""；useLocal 为 true 时已有本地文件则直接使用
     */
    public static String DownLoadingPdf(String url, String dirPath, boolean useLocal) {
        // With useLocal set, an existing file named after the URL's last segment is returned
        // without any network access; for a URL ending in a.pdf that is dirPath/a.pdf.
        if (useLocal && !TextUtils.isEmpty(url)) {
            File local = new File(dirPath, fileNameOf(url));
            if (local.isFile()) {
                return local.getAbsolutePath();
            }
        }
        String path = fetch(url, dirPath);
        return path == null ? "" : path;
    }

    /** 下载文件到 dirPath，返回本地路径，失败返回 "0" */
    public static String DownloadFile(String url, String dirPath) {
        String path = fetch(url, dirPath);
        return path == null ? "0" : path;
    }

    /** 下载文件到 dirPath 并用本机应用打开，成功返回 1，失败返回 0 */
    public static int download(Context context, String url, String dirPath) {
        String path = fetch(url, dirPath);
        if (path == null) {
            return 0;
        }
        openFile(context, new File(path));
        return 1;
    }

    /** 用能处理该类型的应用打开文件 */
    public static void openFile(Context context, File file) {
        try {
            String name = file.getName();
            String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
                    name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
            Intent intent = new Intent(Intent.ACTION_VIEW);
            Uri uri;
            try {
                // 需在清单中声明 FileProvider（authority 为 包名.fileprovider）
                uri = FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file);
                // The read grant lets the receiving app open the content URI.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            } catch (Exception e) {
                // When getUriForFile throws, for example because the provider is not declared or
                // the file is outside its paths, a file URI is used; on Android 7 and later
                // startActivity may then throw, which the outer catch prints.
                uri = Uri.fromFile(file);
            }
            intent.setDataAndType(uri, type == null ? "*/*" : type);
            // Starting an Activity from a non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
            if (!(context instanceof Activity)) {
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            // If no app handles the type, the ActivityNotFoundException is only printed and the
            // caller gets no error.
            context.startActivity(intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** 该文件名是否可由服务端转换后在线预览 */
    public static boolean OnlinePreview(String fileName) {
        // Names without a dot cannot be previewed; the check ignores case, so "Plan.DOCX" returns
        // true.
        if (fileName == null || fileName.lastIndexOf('.') < 0) {
            return false;
        }
        return PREVIEW_EXT.contains(fileName.substring(fileName.lastIndexOf('.') + 1).toLowerCase(Locale.ROOT));
    }

    public static boolean isEmpty(String str) {
        // A string of only whitespace also counts as empty.
        return str == null || str.trim().length() == 0;
    }

    /** 去掉空格、制表符和换行 */
    public static String replaceBlank(String str) {
        // \s matches spaces, tabs, newlines, carriage returns and form feeds; null yields "".
        return str == null ? "" : str.replaceAll("\\s", "");
    }

    private static String fileNameOf(String url) {
        // Uri parsing leaves out the query string, new File(name).getName() drops any path part,
        // and a URL with no path segment is saved as "download".
        String name = Uri.parse(url).getLastPathSegment();
        return TextUtils.isEmpty(name) ? "download" : new File(name).getName();
    }

    /** HTTP GET 保存到 dirPath（不存在则创建），返回本地路径，失败返回 null */
    private static String fetch(String url, String dirPath) {
        if (TextUtils.isEmpty(url) || TextUtils.isEmpty(dirPath)) {
            return null;
        }
        File file = null;
        HttpURLConnection conn = null;
        try {
            File dir = new File(dirPath);
            // A missing directory is created; if that fails the method returns null before opening
            // any connection.
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            file = new File(dir, fileNameOf(url));
            conn = (HttpURLConnection) new URL(url).openConnection();
            // Waits up to 30 s to connect and 60 s per read; a timeout ends in the catch and
            // returns null.
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            // Any status other than 200, such as 404, returns null before the local file is
            // created.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                return null;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                }
            } finally {
                // The streams are closed even when a read fails; the exception then reaches the
                // catch below.
                out.close();
                in.close();
            }
            return file.getAbsolutePath();
        } catch (Exception e) {
            e.printStackTrace();
            if (file != null) {
                // Deleting the partial file keeps a broken download from later being taken as a
                // ready copy by DownLoadingPdf's useLocal check.
                file.delete();
            }
            return null;
        } finally {
            if (conn != null) {
                // disconnect runs on every exit, the early returns included.
                conn.disconnect();
            }
        }
    }
}
