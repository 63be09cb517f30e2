/*
 * Holds process-wide state that screens share through the application object: the picked
 * recipients, the attachments of the note being written, the to-do and note details handed to the
 * compose screen, and one lazily built module database. onCreate fills the device model and
 * identifier into Constants only when they are still null or empty, so values set earlier are
 * kept. Only the database getter is synchronized; the other fields have no locking.
 */
package com.android.yawei.jhoa.utils;

import android.app.Application;
import android.os.Build;

import com.android.yawei.jhoa.bean.A_DBJ;
import com.android.yawei.jhoa.bean.Attachment;
import com.android.yawei.jhoa.bean.InboxDetail;
import com.android.yawei.jhoa.bean.User;
import com.android.yawei.jhoa.db.AppModuleDatabase;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 进程级状态：已选收件人、写便笺的附件、交给写便笺界面的待办详情/便笺详情、首页模块数据库、设备信息
 */
public class MyApplication extends Application {

    private ArrayList<User> selectedUsers = new ArrayList<User>();
    /**
     * Unlike selectedUsers, getAttachmentList returns this list itself, so a caller's add or
     * remove changes it directly until removeAllAttachment swaps in a new list.
     */
    private List<Attachment> attachmentList = new ArrayList<Attachment>();
    private A_DBJ aDBJDetail;
    private InboxDetail inboxDetail;
    private AppModuleDatabase moduleDatabase;

    @Override
    public void onCreate() {
        super.onCreate();
        if (Constants.mobileName == null || Constants.mobileName.equals("")) {
            Constants.mobileName = Build.MODEL;
        }
        if (Constants.MobileIMEI == null || Constants.MobileIMEI.equals("")) {
            Constants.MobileIMEI = SysExitUtil.getIMEI(this);
        }
    }

    /** 已选收件人（副本；增删请用 addUser / RemoveSelectedUsers / removeAllUser） */
    public ArrayList<User> getSelectedUsers() {
        return new ArrayList<User>(selectedUsers);
    }

    public void addUser(User user) {
        selectedUsers.add(user);
    }

    /**
     * Out-of-range positions, negative ones included, are ignored instead of throwing.
     */
    public void RemoveSelectedUsers(int position) {
        if (position >= 0 && position < selectedUsers.size()) {
            selectedUsers.remove(position);
        }
    }

    public void removeAllUser() {
        // Replaces the list instead of clearing it; since getSelectedUsers hands out copies,
        // callers holding one see no change.
        selectedUsers = new ArrayList<User>();
    }

    public List<Attachment> getAttachmentList() {
        return attachmentList;
    }

    public void addAttachment(Attachment attachment) {
        attachmentList.add(attachment);
    }

    public void removeAttachment(int position) {
        // There is no range check here, so an invalid position throws IndexOutOfBoundsException,
        // unlike RemoveSelectedUsers.
        attachmentList.remove(position);
    }

    /** 换成新的空列表，先前取得的列表保持原样 */
    public void removeAllAttachment() throws IOException {
        attachmentList = new ArrayList<Attachment>();
    }

    public void setADBJDetail(A_DBJ detail) {
        aDBJDetail = detail;
    }

    public A_DBJ GetADBJDetail() {
        return aDBJDetail;
    }

    public void setInboxDetail(InboxDetail detail) {
        inboxDetail = detail;
    }

    public InboxDetail getInboxDetail() {
        return inboxDetail;
    }

    /**
     * Synchronized so that two threads calling at once still share a single AppModuleDatabase.
     */
    public synchronized AppModuleDatabase GetModuleSQLHepler() {
        if (moduleDatabase == null) {
            moduleDatabase = new AppModuleDatabase(this);
        }
        return moduleDatabase;
    }

    /** 读取系统属性（如 ro.product.model），失败返回 "" */
    public String getAndroidOsSystemProperties(String key) {
        try {
            // SystemProperties.get is a static method reached through reflection, so invoke gets
            // null as its target; any failure, such as a missing class or denied access, lands in
            // the catch.
            Object value = Class.forName("android.os.SystemProperties")
                    .getMethod("get", String.class).invoke(null, key);
            return value == null ? "" : value.toString();
        } catch (Exception e) {
            return "";
        }
    }

    /** 设备标识 */
    public String getDeviceIdentifier() {
        // Uses the same IMEI-then-ANDROID_ID chain as SysExitUtil.getIMEI, so the result can be an
        // empty string.
        return SysExitUtil.getIMEI(this);
    }
}
