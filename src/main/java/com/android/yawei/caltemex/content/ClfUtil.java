/*
 * Holds the names of the automatic handling types and a helper that overwrites a file with bytes.
 */
package com.android.yawei.caltemex.content;

import java.io.FileOutputStream;
import java.io.IOException;

/**
 * 签批界面的常量与工具
 */
public final class ClfUtil {
	/** 自动处理类型：遮挡 */
	public static final String AUTO_HANDLE_COVER = "cover";
	/** 自动处理类型：弹窗手写 */
	public static final String AUTO_HANDLE_HANDWRITE = "handwrite";

	private ClfUtil() {
	}

	/** 把数据写入文件（覆盖），成功返回true */
	public static boolean saveTo(byte[] data, String path) {
		// Any IO or runtime failure, such as a missing directory or null data, gives false; the
		// finally block closes the stream even when the write fails.
		try {
			FileOutputStream out = new FileOutputStream(path);
			try {
				out.write(data);
			} finally {
				out.close();
			}
			return true;
		} catch (IOException | RuntimeException e) {
			return false;
		}
	}
}
