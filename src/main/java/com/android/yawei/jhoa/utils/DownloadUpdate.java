/*
 * Runs the whole download on its own thread. A message goes out only when the whole percent
 * changes, and 100 is sent only after the byte count checks out, just before the file is opened.
 * Every exception, including a wrong status or length, ends in message 14.
 */
package com.android.yawei.jhoa.utils;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载新版本安装包到 jhoaMobile/apk/，下载中向 handler 发送 15（Bundle：progressValue 0..100、apkName），
 * 完成后打开安装界面；失败发送 14
 */
public class DownloadUpdate extends Thread {

    private final String apkName, url, length;
    private final Context context;
    private final Handler handler;

    public DownloadUpdate(String apkName, String url, String length, Context context, Handler handler) {
        this.apkName = apkName;
        this.url = url;
        this.length = length;
        this.context = context;
        this.handler = handler;
    }

    @Override
    public void run() {
        HttpURLConnection conn = null;
        try {
            File dir = new File(FileUtils.GetSDPath() + "jhoaMobile/apk");
            dir.mkdirs();
            File file = new File(dir, apkName);
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(60000);
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                throw new Exception("HTTP " + conn.getResponseCode());
            }
            long total;
            try {
                // The length passed in is preferred. If it is not a number, the server's
                // Content-Length is used, which is -1 when unknown. A total of 0 or less keeps
                // progress at 0 and skips the length check.
                total = Long.parseLong(length.trim());
            } catch (Exception e) {
                total = conn.getContentLength();
            }
            long done = 0;
            int last = -1;
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(file);
            try {
                byte[] buf = new byte[8192];
                int n;
                while ((n = in.read(buf)) != -1) {
                    out.write(buf, 0, n);
                    done += n;
                    // Capped at 99 so 100 waits for the length check. For example, 5,000,000 of
                    // 20,000,000 bytes gives 25. Sending only on change means about 100 messages
                    // per download instead of one per 8 KB buffer.
                    int value = total > 0 ? (int) Math.min(99, done * 100 / total) : 0;
                    if (value != last) {
                        progress(last = value);
                    }
                }
            } finally {
                out.close();
                in.close();
            }
            // A download that ends short of, or runs past, a known size counts as an error, so no
            // partial file is opened.
            if (total > 0 && done != total) {
                throw new Exception("length " + done + " of " + total);
            }
            progress(100);
            SysExitUtil.openFile(context, file);
        } catch (Exception e) {
            e.printStackTrace();
            handler.sendEmptyMessage(14);
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }

    private void progress(int value) {
        Message msg = handler.obtainMessage(15);
        Bundle bun = new Bundle();
        bun.putInt("progressValue", value);
        bun.putString("apkName", apkName);
        msg.setData(bun);
        handler.sendMessage(msg);
    }
}
