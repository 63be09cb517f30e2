package com.android.fenlerix.jhoa.Interface;

/**
 * 上传超大文件回调函数
 */

public interface UploadBigFileCallback {

    void BigFileUpSucceed(String AdditionalData, String FileGuid, String FileName);  // 返回 附加 数据，文件全球唯一标示GUID, 文件名

    /**
     * The file name comes with the error so the caller can tell which upload failed.
     */
    void BigFileUpError(String Error, String FileName);  // 返回错误内容 , 文件名
}
