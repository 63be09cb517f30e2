/*
 * Checks for a newer app version on a background thread, so the blocking web service call in run
 * stays off the UI thread, and reports only through empty messages to the given handler. The steps
 * run in order: connectivity check, fetch of the version XML by APPGUID, parsing, then comparison
 * of the first entry with the built-in version.
 */
package com.android.yawei.jhoa.utils;

import android.content.Context;
import android.os.Handler;

import com.android.fenlerix.jhoa.factory.UpdateVersion;
import com.android.fenlerix.jhoa.utils.NetworkUtils;
import com.android.yawei.jhoa.bean.ClientVersionInfo;
import com.android.yawei.jhoa.bean.DataSet;

/**
 * 版本检测：向服务端取最新版本，与当前版本比较后通知 handler
 * （7 网络异常，10 检测失败，16 还原失败，11 已是最新版本，12 需要升级）。
 * mode：0 还原为正式版（总是下载），1 正式版更新，2 测试版更新
 */
public class UpdateThread extends Thread {

    private final Handler handler;
    private final Context context;
    private final int mode;

    public UpdateThread(Handler handler, Context context, int mode) {
        this.handler = handler;
        this.context = context;
        this.mode = mode;
    }

    @Override
    public void run() {
        if (!NetworkUtils.isConnected(context)) {
            handler.sendEmptyMessage(7);
            return;
        }
        String xml = UpdateVersion.getVersion(Constants.APPGUID);
        // A null, empty or "anyType" response is treated as no data and is not parsed.
        DataSet<ClientVersionInfo> info = xml == null || xml.equals("") || xml.equals("anyType") ? null : UpdateVersion.parseVersion(xml);
        if (info == null || info.size() == 0) {
            handler.sendEmptyMessage(mode == 0 ? 16 : 10);
            return;
        }
        // Only the first parsed entry is used; mode 2 compares its debug version with
        // VERSIONDEBUG_ID, the other modes compare the release version with VERSION_ID.
        String latest = mode == 2 ? info.get(0).getDebugversion() : info.get(0).getVersion();
        String current = mode == 2 ? Constants.VERSIONDEBUG_ID : Constants.VERSION_ID;
        // Plain string equality decides: in mode 1, "3.0" against "3.0" sends 11, while "3.0"
        // against "3.00" or an older server version sends 12; mode 0 sends 12 whatever the
        // versions.
        handler.sendEmptyMessage(mode != 0 && latest.equals(current) ? 11 : 12);
    }
}
