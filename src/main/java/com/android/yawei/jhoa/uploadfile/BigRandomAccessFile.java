/*
 * Reads a file in chunks. Each call opens and closes its own RandomAccessFile, so no handle stays
 * open between calls.
 */
package com.android.yawei.jhoa.uploadfile;

import java.io.IOException;
import java.io.RandomAccessFile;

/**
 * 按块读取本地大文件；位置都相对于构造时给出的起始偏移
 */
public class BigRandomAccessFile {

    private final String path;
    private final long offset;

    public BigRandomAccessFile(String path, int offset) {
        this.path = path;
        this.offset = offset;
    }

    public Long getFileLength() throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            // An offset past the end gives 0 instead of a negative length.
            return Math.max(0, file.length() - offset);
        } finally {
            file.close();
        }
    }

    /** 从 start 起读取至多 len 字节，Detail.length 为实际读到的字节数 */
    public Detail getContent(long start, int len) throws IOException {
        RandomAccessFile file = new RandomAccessFile(path, "r");
        try {
            file.seek(offset + start);
            Detail detail = new Detail();
            detail.b = new byte[len];
            int total = 0;
            int n;
            // read may return fewer bytes than asked, so this loops until len bytes are read or
            // the file ends. For example, 300 bytes left with len at 1 MiB gives length 300, and
            // the rest of b stays zero.
            while (total < len && (n = file.read(detail.b, total, len - total)) > 0) {
                total += n;
            }
            detail.length = total;
            return detail;
        } finally {
            file.close();
        }
    }

    public static class Detail {
        public long length;
        public byte[] b;
    }
}
