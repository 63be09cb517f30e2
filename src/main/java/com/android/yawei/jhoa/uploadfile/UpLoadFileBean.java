/*
 * Holds the two ids from one chunk reply. Both start as "" instead of null, so an element missing
 * from the reply leaves its field empty.
 */
package com.android.yawei.jhoa.uploadfile;

/**
 * SaveBlobAttach 一块上传的应答：附件目录 guid 与文件 guid，交给下一块使用
 */
public class UpLoadFileBean {

    private String fileguid = "";
    private String blobguid = "";

    public String getFileguid() {
        return fileguid;
    }

    public void setFileguid(String fileguid) {
        this.fileguid = fileguid;
    }

    public String getBlobguid() {
        return blobguid;
    }

    public void setBlobguid(String blobguid) {
        this.blobguid = blobguid;
    }
}
