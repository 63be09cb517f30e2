/*
 * The main path is UpLoadBigFile. It copies the attachment list, then on a new thread sends each
 * local file as 1 MiB Base64 chunks through WebServiceNetworkAccess.SaveBlobAttach. Each reply is
 * parsed by UpLoadFileParse into an UpLoadFileBean, whose fileguid and blobguid feed the next
 * call, so all chunks and files land in one folder. The callback runs on that worker thread.
 */
package com.android.yawei.jhoa.utils;

import android.net.Uri;
import android.os.Environment;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.android.fenlerix.jhoa.Interface.UploadBigFileCallback;
import com.android.yawei.jhoa.bean.Attachment;
import com.android.yawei.jhoa.factory.WebServiceNetworkAccess;
import com.android.yawei.jhoa.uploadfile.BigBase64Util;
import com.android.yawei.jhoa.uploadfile.BigRandomAccessFile;
import com.android.yawei.jhoa.uploadfile.UpLoadFileBean;
import com.android.yawei.jhoa.uploadfile.UpLoadFileParse;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.io.Writer;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * 文件工具：SD 卡路径、日志文件、删除目录、可打印类型、WebView 缩放按钮、大文件分块上传
 */
public class FileUtils {

    /** 分块上传每块 1 MiB */
    private static final int CHUNK = 1024 * 1024;
    /**
     * The entries are lower-case, and PrintFileExt lowers its input, so "PDF" matches.
     */
    private static final List<String> PRINT_EXT = Arrays.asList("pdf", "doc", "docx", "xls", "xlsx", "ppt", "pptx", "wps", "txt");

    /** 扩展名（不带点）是否可打印 */
    public boolean PrintFileExt(String ext) {
        return ext != null && PRINT_EXT.contains(ext.toLowerCase(Locale.ROOT));
    }

    /** 删除文件或整个目录 */
    public void deleteFile(File file) {
        if (file == null || !file.exists()) {
            return;
        }
        // listFiles is null for a plain file. Children are deleted first, then the file or the
        // now-empty directory itself.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                deleteFile(child);
            }
        }
        file.delete();
    }

    /** 外部存储根目录，以 '/' 结尾 */
    public static String GetSDPath() {
        return Environment.getExternalStorageDirectory().getAbsolutePath() + "/";
    }

    /** 当天的日志文件路径 */
    public static String GetOneFileName() {
        return GetSDPath() + "jhoaMobile/log/" + new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date()) + ".txt";
    }

    /** 把文本追加到文件末尾 */
    public static void writeFileData(String fileName, String text) throws IOException {
        File file = new File(fileName);
        File dir = file.getParentFile();
        if (dir != null && !dir.isDirectory() && !dir.mkdirs()) {
            throw new IOException("cannot create " + dir);
        }
        // The file is opened in append mode and written as UTF-8, so repeated calls add to the
        // same file.
        Writer writer = new OutputStreamWriter(new FileOutputStream(file, true), "UTF-8");
        try {
            writer.write(text);
        } finally {
            writer.close();
        }
    }

    /** 隐藏 WebView 的缩放按钮（手势缩放不受影响） */
    public static void setZoomControlGone(WebSettings settings, boolean show) {
        settings.setDisplayZoomControls(show);
    }

    /**
     * Used to trim the last chunk's buffer down to the bytes actually read.
     */
    public static byte[] CopyBytes(byte[] src, int start, int len) {
        byte[] dst = new byte[len];
        System.arraycopy(src, start, dst, 0, len);
        return dst;
    }

    /**
     * 在后台线程把附件中的本地文件分块上传（SaveBlobAttach）到同一个附件目录，
     * 完成后回调 BigFileUpSucceed(最后一次应答, 附件目录 guid, tag)，失败回调 BigFileUpError。
     * 已在服务器上的附件（无本地文件）不再上传；没有本地文件时目录 guid 为 ""。
     */
    public static void UpLoadBigFile(List<Attachment> attachments, final String tag, final UploadBigFileCallback callback) {
        // The list is copied before the thread starts, so the caller's later changes do not affect
        // the upload.
        final List<Attachment> list = new ArrayList<Attachment>(attachments);
        new Thread(new Runnable() {
            @Override
            public void run() {
                // folder and blob start empty for the first chunk. folder then carries over to
                // every later file, while blob restarts at "" for each file.
                String folder = "";
                String reply = "";
                try {
                    for (Attachment att : list) {
                        File file = localFile(att.getAttUrl());
                        if (file == null) {
                            continue;
                        }
                        String name = TextUtils.isEmpty(att.getAttFileNameString()) ? file.getName() : att.getAttFileNameString();
                        BigRandomAccessFile bfile = new BigRandomAccessFile(file.getAbsolutePath(), 0);
                        long len = bfile.getFileLength();
                        // The chunk count rounds up, with a minimum of one, so an empty file still
                        // sends one 0-byte chunk. For example, 2,500,000 bytes gives 3 chunks:
                        // 1,048,576, 1,048,576 and 402,848.
                        int total = (int) Math.max(1, (len + CHUNK - 1) / CHUNK);
                        String blob = "";
                        long start = 0;
                        for (int k = 1; k <= total; k++) {
                            BigRandomAccessFile.Detail detail = bfile.getContent(start, CHUNK);
                            // The position advances by the bytes actually read, so a short read
                            // shifts the next chunk instead of skipping data.
                            start += detail.length;
                            String goal = "<root><total>" + total + "</total><nownum>" + k
                                    + "</nownum><datalen>" + detail.length + "</datalen></root>";
                            reply = WebServiceNetworkAccess.SaveBlobAttach(name, folder, blob,
                                    BigBase64Util.getBase64String(CopyBytes(detail.b, 0, (int) detail.length)), goal, "");
                            UpLoadFileBean bean = parseReply(reply);
                            // A rejected chunk stops the whole upload with BigFileUpError, and the
                            // success callback is never called.
                            if (bean == null) {
                                callback.BigFileUpError("附件上传失败：" + name, tag);
                                return;
                            }
                            folder = bean.getFileguid();
                            blob = bean.getBlobguid();
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    callback.BigFileUpError("附件上传失败：" + e, tag);
                    return;
                }
                // Reached after the last file, or at once when no attachment is local. reply is
                // then the last chunk's reply, or "" if nothing was sent.
                callback.BigFileUpSucceed(reply, folder, tag);
            }
        }).start();
    }

    /** 附件地址为本地文件时返回该文件，否则 null */
    private static File localFile(String path) {
        if (TextUtils.isEmpty(path)) {
            return null;
        }
        // A file: URI is turned into its path; any other value is taken as a path. It counts only
        // if it names an existing regular file, so remote URLs are skipped.
        if (path.startsWith("file:")) {
            path = Uri.parse(path).getPath();
        }
        File file = new File(path);
        return file.isFile() ? file : null;
    }

    /** SaveBlobAttach 的应答：空、"anyType"、"0" 或缺少 fileguid 时返回 null */
    private static UpLoadFileBean parseReply(String reply) throws Exception {
        // Parse errors are thrown, and UpLoadBigFile reports them through BigFileUpError.
        if (reply == null || reply.equals("") || reply.equals("anyType") || reply.equals("0")) {
            return null;
        }
        UpLoadFileBean bean = new UpLoadFileBean();
        XmlUtils.saxParse(reply, new UpLoadFileParse(bean));
        return TextUtils.isEmpty(bean.getFileguid()) ? null : bean;
    }
}
