/*
 * Checks whether the device has a network connection and fetches or opens HTTP connections with
 * HttpURLConnection. The private Wi-Fi check decides how getConnection opens its connection:
 * directly or through the platform's default proxy. getString reads a URL's whole body as text; on
 * any exception it prints the stack trace and returns null.
 */
package com.android.fenlerix.jhoa.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Proxy;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.InetSocketAddress;
import java.net.URL;

public class NetworkUtils {

    /**
     * Connect timeout for getString in milliseconds, so five seconds.
     */
    private static final int TIME_OUT = 5000;

    /**
     * 网络连接监测，获取网络状态
     */
    public static boolean isConnected(Context context) {
        ConnectivityManager connectivityManager = (ConnectivityManager)
                context.getApplicationContext()
                        .getSystemService(Context.CONNECTIVITY_SERVICE);
        // Without a connectivity service the state can't be read, so it is reported as
        // disconnected.
        if (connectivityManager == null) {
            return false;
        }
        NetworkInfo[] networkInfos = connectivityManager.getAllNetworkInfo();
        if ((networkInfos != null) && (networkInfos.length > 0)) {
            for (int i = 0; i < networkInfos.length; i++) {
                // One CONNECTED network is enough; a null or empty array falls through to false.
                if (networkInfos[i].getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        return false;
    }

    private static boolean isWifiAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = manager.getActiveNetworkInfo();
        // Wi-Fi counts only when an active network exists, is available and has type TYPE_WIFI.
        if (networkInfo == null || !networkInfo.isAvailable()
                || networkInfo.getType() != ConnectivityManager.TYPE_WIFI) {
            return false;
        } else {
            return true;
        }

    }

    public static String getString(String url) {
        try {
            HttpURLConnection conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(TIME_OUT);
            BufferedReader in = new BufferedReader(new InputStreamReader(conn.getInputStream()));
            String line;
            String tvStr = "";
            StringBuffer sb = new StringBuffer();
            while ((line = in.readLine()) != null) {
                // Each line gets a leading newline, so lines "a" and "b" build "\na\nb", and
                // cutting the first character below gives "a\nb".
                sb.append("\n").append(line);
            }
            tvStr = sb.toString();
            // An empty body skips the cut, where substring(1) would throw.
            if (tvStr != null && !tvStr.equals("")) {
                tvStr = tvStr.substring(1);
            }
            in.close();
            conn.disconnect();
            return tvStr;
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    public static HttpURLConnection getConnection(final Context context, final URL url) {

        HttpURLConnection conn = null;
        // On Wi-Fi the connection opens directly with 100000 ms connect and read timeouts.
        if (isWifiAvailable(context)) {
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(100000);
                conn.setReadTimeout(100000);
            } catch (IOException e1) {
                e1.printStackTrace();
            }
        } else if (Proxy.getDefaultHost() != null) {
            try {
                conn = (HttpURLConnection) url.openConnection(new java.net.Proxy(
                        java.net.Proxy.Type.HTTP, new InetSocketAddress(Proxy.getDefaultHost(),
                        Proxy.getDefaultPort())));
                conn.setConnectTimeout(100000);
                conn.setReadTimeout(100000);
            } catch (Exception e) {
                conn = null;
            }
        } else if (Proxy.getDefaultHost() == null) {
            try {
                conn = (HttpURLConnection) url.openConnection();
                conn.setConnectTimeout(100000);
            } catch (Exception e) {
                conn = null;
            }
        }
        // The connection is opened but not yet connected; null means opening failed.
        return conn;
    }

}
