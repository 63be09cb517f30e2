package com.android.yawei.jhoa.utils;

/**
 * 全局常量与运行时标志
 * The service URLs are filled at sign-in from the string resource server_url (JhoaLoginActivity).
 */
public final class Constants {
    /** 主服务地址 */
    public static String WEB_SERVICE_URL = "";
    /** 用户信息服务地址 */
    public static String WEB_GETUSERINFO_SERVICE = "";
    /** 推送服务地址 */
    public static String WEBDELEMAIL = "";
    /** 版本更新服务地址 */
    public static String WEB_APPDOWNLOAD_URL = "";
    /** 签批授权服务地址 */
    public static String CalteMex_Verify_Url = "";
    /** 应用标识 */
    public static String APPGUID = "1001";
    public static String APPUPVERSIONCODE = "1004";
    /** 当前正式版本号与测试版本号 */
    public static String VERSION_ID = "";
    public static String VERSIONDEBUG_ID = "";
    /** 登录网关选择的存储键 */
    public static String LOGINSEL = "loginsel";
    /** 设备名称与设备标识 */
    public static String mobileName = "";
    public static String MobileIMEI = "";
    public static boolean isLogin = false;
    public static boolean IsVerSion = false;
    public static boolean IsOkSelectPerson = false;
    public static boolean isWpsModify = false;
}
