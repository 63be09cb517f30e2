/*
 * Encodes a chunk as standard Base64 on a single line.
 */
package com.android.yawei.jhoa.uploadfile;

import android.util.Base64;

/**
 * 分块上传时把一块数据编码为 Base64（不换行）
 */
public final class BigBase64Util {

    private BigBase64Util() {
    }

    public static String getBase64String(byte[] data) {
        return Base64.encodeToString(data, Base64.NO_WRAP);
    }
}
