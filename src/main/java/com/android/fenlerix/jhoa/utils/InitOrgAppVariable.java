/*
 * Fills shared static fields in Constants (app identifier, update version code, service URLs)
 * according to the organization code given to the constructor.
 */
package com.android.fenlerix.jhoa.utils;
import com.android.yawei.jhoa.utils.Constants;

/**
 * 初始化各机构应用标识变量
 */

public class InitOrgAppVariable {
    public InitOrgAppVariable(String org){

        // A null org throws here, and any code other than "1" leaves all Constants values
        // unchanged.
        if (org.equals("1")){
            Constants.APPGUID="1001";
            Constants.APPUPVERSIONCODE="1004";
            Constants.WEB_APPDOWNLOAD_URL="http://203.0.113.10:81/mamsappdown/WebService/MobileInfoService.asmx";
            Constants.WEB_SERVICE_URL="";
            Constants.WEBDELEMAIL="http://203.0.113.20/SignalRNew/PushWebService.asmx";
            Constants.WEB_GETUSERINFO_SERVICE="http://172.16.0.42/mamswebservice/WebService/DataInfoService.asmx";
        }

    }
}
