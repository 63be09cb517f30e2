package com.android.yawei.jhoa.adapter;

import android.content.Intent;
import android.net.Uri;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLDecoder;
import java.util.Locale;

/**
 * Base of the document screens that fetch attachments into a local folder and open or print
 * them. download and Print run on the caller's worker thread and answer 1 done, 0 download
 * failed, 2 no installed app takes the file.
 */
public class DownLoadAct extends BaseActivity {

	public void createPath(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
	}

	public int download(String url, String dirPath) {
		File file = fetch(url, dirPath);
		return file == null ? 0 : hand(file, false);
	}

	public int Print(String url, String dirPath) {
		File file = fetch(url, dirPath);
		return file == null ? 0 : hand(file, true);
	}

	/** Saves url under dirPath by the last segment of its path; null when it fails. */
	private File fetch(String url, String dirPath) {
		HttpURLConnection conn = null;
		try {
			String name = url.indexOf('?') >= 0 ? url.substring(0, url.indexOf('?')) : url;
			name = URLDecoder.decode(name.substring(name.lastIndexOf('/') + 1), "UTF-8");
			conn = (HttpURLConnection) new URL(url).openConnection();
			conn.setConnectTimeout(15000);
			conn.setReadTimeout(30000);
			if (name.length() == 0 || conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
				return null;
			}
			File file = new File(dirPath, name);
			InputStream in = conn.getInputStream();
			OutputStream out = new FileOutputStream(file);
			byte[] buf = new byte[8192];
			int n;
			while ((n = in.read(buf)) > 0) {
				out.write(buf, 0, n);
			}
			out.close();
			in.close();
			return file;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		} finally {
			if (conn != null) {
				conn.disconnect();
			}
		}
	}

	/** Opens the file (ACTION_VIEW) or sends it to an app that prints it (ACTION_SEND). */
	private int hand(File file, boolean print) {
		String name = file.getName();
		String type = MimeTypeMap.getSingleton().getMimeTypeFromExtension(
				name.substring(name.lastIndexOf('.') + 1).toLowerCase(Locale.US));
		if (type == null) {
			type = "*/*";
		}
		Intent intent = new Intent(print ? Intent.ACTION_SEND : Intent.ACTION_VIEW);
		if (print) {
			intent.setType(type);
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		} else {
			intent.setDataAndType(Uri.fromFile(file), type);
		}
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		if (intent.resolveActivity(getPackageManager()) == null) {
			return 2;
		}
		startActivity(intent);
		return 1;
	}
}
