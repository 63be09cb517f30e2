/*
 * Extracts a zip archive into a directory and builds zip archives from files or directory trees,
 * using the Apache Ant zip classes so that entry names can be read and written in a chosen
 * charset. unzip decodes entry names as GBK and writes each entry below the destination. makeZip
 * encodes names in the given charset (UTF-8 by default) and passes each source path to doZipFile,
 * which recurses through directories and streams every file into one archive.
 */
package com.android.yawei.jhoa.utils;

import org.apache.tools.zip.ZipEntry;
import org.apache.tools.zip.ZipFile;
import org.apache.tools.zip.ZipOutputStream;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Enumeration;

/**
 * 
 * 类描述：解压缩zip
 */

public class UnzipFromAssets {
	public static final String ENCODING_DEFAULT = "UTF-8";
	/**
	 * Size in bytes of the copy buffer used both when extracting and when compressing.
	 */
	public static final int BUFFER_SIZE_DIFAULT = 1024;
	// 解压缩zip
	public static void unzip(File zipFile, String descDir) throws IOException {

		// The destination is created first so that its canonical path can be taken for the
		// containment check made on every entry.
		if (!new File(descDir).exists()) {
			new File(descDir).mkdirs();
		}

		String destCanonicalPath = new File(descDir).getCanonicalPath();

		// Entry names are decoded as GBK here, whatever charset ENCODING_DEFAULT names for
		// makeZip.
		ZipFile zip = new ZipFile(zipFile, "GBK");

		try {
			Enumeration<?> entries = zip.getEntries();

			byte buffer[] = new byte[BUFFER_SIZE_DIFAULT];
			int readLen = 0;

			while (entries.hasMoreElements()) {

				ZipEntry entry = (ZipEntry) entries.nextElement();

				// The entry name is appended to descDir as it stands, so descDir is expected to
				// end with a separator, e.g. "/sdcard/out/" plus "a/b.txt".
				File file = new File(descDir + entry.getName());

				String fileCanonicalPath = file.getCanonicalPath();
				// Rejects an entry whose resolved path is neither the destination itself nor
				// inside it, such as a name with "../" that climbs above descDir; the whole unzip
				// then stops with an IOException, and entries already written stay on disk.
				if (!fileCanonicalPath.equals(destCanonicalPath)
						&& !fileCanonicalPath.startsWith(destCanonicalPath + File.separator)) {
					throw new IOException("Zip entry is outside of the target dir: " + entry.getName());
				}

				if (entry.isDirectory()) {
					if (!file.exists()) {
						file.mkdirs();
					}
					continue;
				}

				String filePath = file.getPath();
				// Keeps the path up to and including its last '/' to get the parent directory,
				// which is created before the file is opened.
				filePath = filePath.substring(0, filePath.lastIndexOf("/") + 1);
				if (!new File(filePath).exists()) {
					new File(filePath).mkdirs();
				}
				if (!file.exists()) {
					file.createNewFile();
				}

				InputStream in = zip.getInputStream(entry);

				OutputStream out = new BufferedOutputStream(new FileOutputStream(
						file));

				// Copies the entry in buffer-sized chunks until read returns no more bytes.
				while ((readLen = in.read(buffer)) > 0) {

					out.write(buffer, 0, readLen);

				}

				out.flush();
				out.close();

			}
		} finally {
			// The archive is closed whether extraction finishes or throws.
			zip.close();
		}

	}

	/**
	 * 
	 * <br>
	 * 功能简述:将所给路径下的所有内容压缩成一个文件 <br>
	 * 注意:不要那么多乱七八糟的判断，很影响效率的。 把需要压缩的文件直接传过来就行了，恩就是这样
	 * 
	 * @param sourceFilePaths
	 *            源文件路径
	 * @param zipFilePath
	 *            压缩文件路径(需要把压缩文件写上，如：D:/test.zip)
	 * @throws Exception
	 */
	public static void makeZip(String[] sourceFilePaths, String zipFilePath)
			throws Exception {
		// Delegates with UTF-8 as the entry-name encoding.
		makeZip(sourceFilePaths,zipFilePath,ENCODING_DEFAULT);
	}
	
	/**
	 * 
	 * <br>
	 * 功能简述:将所给路径下的所有内容压缩成一个文件 <br>
	 * 注意:不要那么多乱七八糟的判断，很影响效率的。 把需要压缩的文件直接传过来就行了
	 * 
	 * @param sourceFilePaths
	 *            源文件路径
	 * @param zipFilePath
	 *            压缩文件路径(需要把压缩文件写上，如：D:/test.zip)
	 * @param encoding
	 *            编码格式
	 * @throws Exception
	 */
	public static void makeZip(String[] sourceFilePaths, String zipFilePath, String encoding)
			throws Exception {

		ZipOutputStream zipOutputStream = new ZipOutputStream(
				new BufferedOutputStream(new FileOutputStream(zipFilePath)));
		zipOutputStream.setEncoding(encoding);
		for (int i = 0; i < sourceFilePaths.length; i++) {
			File sourceFile = new File(sourceFilePaths[i]);

			// The parent of each source path is the prefix stripped from entry names, so a
			// directory source keeps its own name as the top folder inside the archive.
			doZipFile(zipOutputStream, sourceFile, sourceFile.getParent());
		}
		zipOutputStream.flush();
		zipOutputStream.close();
	}

	/**
	 * 判断是文件还是目录 <br>
	 * 如果是文件，直接压缩 <br>
	 * 如果是目录，则递归
	 * 
	 * @param zipOutputStream
	 *            压缩数据存放流
	 * @param souceFile
	 *            源文件
	 * @param basePath
	 *            父目录
	 * @throws FileNotFoundException
	 * @throws IOException
	 */
	private static void doZipFile(ZipOutputStream zipOutputStream,
			File souceFile, String basePath) throws FileNotFoundException,
			IOException {
		if (souceFile.isFile()) {
			BufferedInputStream bufferedIn = new BufferedInputStream(
					new FileInputStream(souceFile));
			// Entry name is the path minus basePath, e.g. basePath "/data" and file
			// "/data/docs/a.txt" give "/docs/a.txt" here and "docs/a.txt" once the loop below
			// strips it.
			String str = souceFile.getPath().substring(basePath.length());
			// Strips every leading slash or backslash so that entry names are relative.
			while (str.charAt(0) == '\\' || str.charAt(0) == '/') {
				str = str.substring(1);
			}
			zipOutputStream.putNextEntry(new ZipEntry(str));
			int count;
			byte[] data = new byte[BUFFER_SIZE_DIFAULT];
			while ((count = bufferedIn.read(data, 0, BUFFER_SIZE_DIFAULT)) != -1) {
				zipOutputStream.write(data, 0, count);
			}
			zipOutputStream.closeEntry();
			bufferedIn.close();
		} else {// 文件夹
			File fileList[] = souceFile.listFiles();
			int length = fileList.length;
			for (int i = 0; i < length; i++) {
				// Children get the same basePath as their parent, so nested files keep their full
				// path relative to the top source's parent.
				doZipFile(zipOutputStream, fileList[i], basePath);
			}
		}
	}
}
