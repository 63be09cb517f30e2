/*
 * Sends the note-conversion requests to the main service through WebServiceNetworkAccess.call, so
 * both run asynchronously and report only through the given Callback.
 */
package com.android.yawei.jhoa.factory;

import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.webservice.WebService.Callback;

/**
 * 功能描述：收文相关的服务端接口调用（.NET WebService，SOAP），结果经Callback返回
 */

public final class ReceivWebServiceAccess {

    private ReceivWebServiceAccess() {
    }

    /** 便笺转收文 */
    public static void NotePaperToReceiveFile(String fileGUID, String userXml, Callback callback) {
        WebServiceNetworkAccess.call("NotePaperToReceiveFile", Constants.WEB_SERVICE_URL, callback,
                "fileGUID", fileGUID, "userXml", userXml);
    }

    /** 便笺转督查 */
    public static void NotePaperSendToSuperviseFile(String item, String userXml, Callback callback) {
        // The SOAP parameter is named "_item"; name strings are sent as written and must match the
        // service method.
        WebServiceNetworkAccess.call("NotePaperSendToSuperviseFile", Constants.WEB_SERVICE_URL, callback,
                "_item", item, "userXml", userXml);
    }
}
