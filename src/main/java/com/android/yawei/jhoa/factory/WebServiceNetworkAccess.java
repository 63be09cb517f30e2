/*
 * Wraps each service method as one static call: params turns the arguments into an ordered
 * name-to-value map, and call builds a SoapWebService with the fixed namespace, method name and
 * endpoint, then starts asyncInvoke with the caller's Callback. Endpoints differ by group: most
 * calls use Constants.WEB_SERVICE_URL, login, user and feedback calls use WEB_GETUSERINFO_SERVICE,
 * push calls use WEBDELEMAIL, and methods taking outsysurl or outUrl choose their endpoint through
 * url. SaveBlobAttach is the one method that runs synchronously and returns the reply.
 */
package com.android.yawei.jhoa.factory;

import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.webservice.WebService.Callback;
import com.android.yawei.jhoa.webservice.soap.SoapWebService;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * 功能描述：服务端接口调用（.NET WebService，SOAP）
 * 每个方法对应一个服务端方法，参数按调用顺序传递；异步方法的结果（原始字符串，失败为"anyType"）经Callback返回
 */

public final class WebServiceNetworkAccess {

    /**
     * Namespace used for every request built in this class.
     */
    private static final String NAMESPACE = "http://tempuri.org/";

    private WebServiceNetworkAccess() {
    }

    /** 参数表：名称、值交替，保持调用顺序 */
    static Map<String, Object> params(Object... nameValues) {
        Map<String, Object> map = new LinkedHashMap<String, Object>();
        // nameValues must alternate a String name and its value: an odd count throws
        // ArrayIndexOutOfBoundsException on the last name, and a non-String name throws
        // ClassCastException. LinkedHashMap keeps call order; a repeated name keeps its first
        // position but takes the last value, so ("a",1,"b",2,"a",3) gives a=3, then b=2.
        for (int i = 0; i < nameValues.length; i += 2) {
            map.put((String) nameValues[i], nameValues[i + 1]);
        }
        return map;
    }

    static void call(String method, String url, Callback callback, Object... nameValues) {
        // Returns once the request is started; the reply reaches the caller only through callback.
        new SoapWebService(NAMESPACE, method, url, params(nameValues)).asyncInvoke(callback);
    }

    /** 外系统地址不为空时调用外系统，否则调用主服务 */
    static String url(String outUrl) {
        // url(null) and url("") give the main service, and any other string is used as given.
        // Callers also send the raw value, even when empty, as the outsysurl or outUrl parameter.
        return outUrl == null || outUrl.length() == 0 ? Constants.WEB_SERVICE_URL : outUrl;
    }

    // 待办列表

    public static void getNewestToDealList(String pageSize, String splitValue, String userGuid, String sign,
            String dbName, String newOrOld, String typeCode, Callback callback) {
        // Parameter names are sent exactly as written and must match the service's; every value
        // here is a String passed through unchanged, in the order listed.
        call("GetNewestToDealList", Constants.WEB_SERVICE_URL, callback, "pageSize", pageSize, "splitValue", splitValue,
                "userGuid", userGuid, "sign", sign, "dbName", dbName, "newOrOld", newOrOld, "typeCode", typeCode);
    }

    public static void GetSearchToDealList(String key, String pageSize, String splitValue, String userGuid, String sign,
            String dbName, String newOrOld, Callback callback) {
        call("GetSearchToDealList", Constants.WEB_SERVICE_URL, callback, "key", key, "pageSize", pageSize,
                "splitValue", splitValue, "userGuid", userGuid, "sign", sign, "dbName", dbName, "newOrOld", newOrOld);
    }

    public static void GetToDealListBySendGuid(String sendGuid, String pageSize, String splitValue, String adGuid,
            String sign, String exchageId, String newOrOld, Callback callback) {
        // "exchageId" is the parameter name this service method receives; changing the string
        // changes the request.
        call("GetToDealListBySendGuid", Constants.WEB_SERVICE_URL, callback, "sendGuid", sendGuid, "pageSize", pageSize,
                "splitValue", splitValue, "adGuid", adGuid, "sign", sign, "exchageId", exchageId, "newOrOld", newOrOld);
    }

    public static void GetToDealListByTop(String pageSize, String splitValue, String adGuid, String newOrOld,
            String isTop, Callback callback) {
        call("GetToDealListByTop", Constants.WEB_SERVICE_URL, callback, "pageSize", pageSize, "splitValue", splitValue,
                "adGuid", adGuid, "newOrOld", newOrOld, "isTop", isTop);
    }

    public static void GetToDealCountByStatus(String status, String sign, String userGuid, String exchangeId,
            Callback callback) {
        // The status, sign, user and mail-database values go to the main service; nothing is
        // checked or converted here.
        call("GetToDealCountByStatus", Constants.WEB_SERVICE_URL, callback, "status", status, "sign", sign,
                "userGuid", userGuid, "exchangeId", exchangeId);
    }

    public static void GetAllToDealCount(String typeCode, String userGuid, String exchangeId, Callback callback) {
        call("GetAllToDealCount", Constants.WEB_SERVICE_URL, callback, "typeCode", typeCode, "userGuid", userGuid,
                "exchangeId", exchangeId);
    }

    public static void GetUserTodealOrder(String userGuid, Callback callback) {
        call("GetUserTodealOrder", Constants.WEB_SERVICE_URL, callback, "userGuid", userGuid);
    }

    public static void SetUserTodealOrder(String userGuid, String displayName, String order, Callback callback) {
        // order is sent as one string, as given by the caller.
        call("SetUserTodealOrder", Constants.WEB_SERVICE_URL, callback, "userGuid", userGuid, "displayName", displayName,
                "order", order);
    }

    // 待办操作

    public static void UpdateIsNew(String guid, String exchangeId, Callback callback) {
        call("UpdateIsNew", Constants.WEB_SERVICE_URL, callback, "guid", guid, "exchangeId", exchangeId);
    }

    public static void UpdateIsTop(String guid, String istop, String userXml, Callback callback) {
        call("UpdateIsTop", Constants.WEB_SERVICE_URL, callback, "guid", guid, "istop", istop, "userXml", userXml);
    }

    public static void SetUserTodealSlow(String guid, String exChangeId, String type, String outsysurl,
            Callback callback) {
        // Goes to the outside system when outsysurl is set, as with every method here that takes
        // outsysurl or outUrl.
        call("SetUserTodealSlow", url(outsysurl), callback, "guid", guid, "exChangeId", exChangeId, "type", type,
                "outsysurl", outsysurl);
    }

    public static void UpdateFinishDealList(String guid, String exchangeId, String userXml, Callback callback) {
        call("UpdateFinishDealList", Constants.WEB_SERVICE_URL, callback, "guid", guid, "exchangeId", exchangeId,
                "userXml", userXml);
    }

    /** 结果不需要时 */
    public static void UpdateFinishDealList(String guid, String exchangeId, String userXml) {
        // Passes a null callback to the four-argument form, for callers that do not use the reply.
        UpdateFinishDealList(guid, exchangeId, userXml, null);
    }

    public static void DeleteToDealByGuid(String guid, String dbName, String userXml, Callback callback) {
        // dbName is only a parameter here; the endpoint stays the main service.
        call("DeleteToDealByGuid", Constants.WEB_SERVICE_URL, callback, "guid", guid, "dbName", dbName,
                "userXml", userXml);
    }

    // 待办详细、外系统

    public static void GetTodealMutiInfoByGUID(String guid, String exchangeId, String clientType, String outsysurl,
            Callback callback) {
        // The endpoint comes from url(outsysurl); clientType is passed through unchanged.
        call("GetTodealMutiInfoByGUID", url(outsysurl), callback, "guid", guid, "exchangeId", exchangeId,
                "clientType", clientType, "outsysurl", outsysurl);
    }

    public static void GetSignUrl(String guid, String serviceUrl, String isOut, Callback callback) {
        // serviceUrl and isOut are plain parameters: unlike outsysurl they do not change the
        // endpoint, which is always the main service.
        call("GetSignUrl", Constants.WEB_SERVICE_URL, callback, "guid", guid, "serviceUrl", serviceUrl, "isOut", isOut);
    }

    public static void GetFlowFileInfo(String fileguid, String type, String displayName, String userGuid,
            String outsysurl, Callback callback) {
        // fileguid, type and the user's names go to the endpoint that url(outsysurl) picks.
        call("GetFlowFileInfo", url(outsysurl), callback, "fileguid", fileguid, "type", type,
                "displayName", displayName, "userGuid", userGuid, "outsysurl", outsysurl);
    }

    public static void GetAttachmentconversion(String url, Callback callback) {
        call("GetAttachmentconversion", Constants.WEB_SERVICE_URL, callback, "url", url);
    }

    public static void GetSomeAttachmentByGuid(String pdfFileGuid, String exchangeId, String outUrl,
            Callback callback) {
        // The endpoint comes from url(outUrl), and the same outUrl is sent as a parameter.
        call("GetSomeAttachmentByGuid", url(outUrl), callback, "pdfFileGuid", pdfFileGuid, "exchangeId", exchangeId,
                "outUrl", outUrl);
    }

    // 流程

    public static void FinishFlowStep(String flowGuid, String docType, String userXml, String outsysurl,
            Callback callback) {
        // The flow-step calls (this, EndFlowWithFlowOpinion, GetFlowOpinionInfo and
        // UpdateFlowOpinion) all choose their endpoint from outsysurl.
        call("FinishFlowStep", url(outsysurl), callback, "flowGuid", flowGuid, "docType", docType, "userXml", userXml,
                "outsysurl", outsysurl);
    }

    public static void EndFlowWithFlowOpinion(String flowGuid, String docType, String content, String userXml,
            String state, String outsysurl, Callback callback) {
        call("EndFlowWithFlowOpinion", url(outsysurl), callback, "flowGuid", flowGuid, "docType", docType,
                "content", content, "userXml", userXml, "state", state, "outsysurl", outsysurl);
    }

    public static void GetFlowOpinionInfo(String flowGuid, String outsysurl, Callback callback) {
        call("GetFlowOpinionInfo", url(outsysurl), callback, "flowGuid", flowGuid, "outsysurl", outsysurl);
    }

    public static void UpdateFlowOpinion(String flowGuid, String content, String userXml, String outsysurl,
            Callback callback) {
        call("UpdateFlowOpinion", url(outsysurl), callback, "flowGuid", flowGuid, "content", content,
                "userXml", userXml, "outsysurl", outsysurl);
    }

    public static void submitReply(String strXml, Callback callback) {
        // strXml is sent as one parameter to the main service.
        call("SubmitReply", Constants.WEB_SERVICE_URL, callback, "strXml", strXml);
    }

    public static void BackUpFlowProcessBySendType(String flowGuid, String flowSendType, String opinion,
            Callback callback) {
        // Always sent to the main service; there is no outside-system endpoint for this call.
        call("BackUpFlowProcessBySendType", Constants.WEB_SERVICE_URL, callback, "flowGuid", flowGuid,
                "flowSendType", flowSendType, "opinion", opinion);
    }

    public static void GetMoudleFlowStepInfo(String docType, Callback callback) {
        call("GetMoudleFlowStepInfo", Constants.WEB_SERVICE_URL, callback, "docType", docType);
    }

    public static void SendProcessEmail(String flowCenterGuid, String docGuid, String docType, String flowid,
            String flowname, String postadguids, String displayName, String userGuid, Callback callback) {
        // Eight parameters in this order; postadguids is passed as one string as the caller built
        // it.
        call("SendProcessEmail", Constants.WEB_SERVICE_URL, callback, "flowCenterGuid", flowCenterGuid,
                "docGuid", docGuid, "docType", docType, "flowid", flowid, "flowname", flowname,
                "postadguids", postadguids, "displayName", displayName, "userGuid", userGuid);
    }

    // 签批

    public static void IsNibanTodeal(String fileGUID, String userGuid, Callback callback) {
        call("IsNibanTodeal", Constants.WEB_SERVICE_URL, callback, "fileGUID", fileGUID, "userGuid", userGuid);
    }

    public static void GetReceiveFileNotep(String userGuid, String fileGUID, Callback callback) {
        call("GetReceiveFileNotep", Constants.WEB_SERVICE_URL, callback, "userGuid", userGuid, "fileGUID", fileGUID);
    }

    public static void UpdateReceiveFileNotep(String ideaGuid, String content, Callback callback) {
        call("UpdateReceiveFileNotep", Constants.WEB_SERVICE_URL, callback, "ideaGuid", ideaGuid, "content", content);
    }

    /** 分块上传（同步，须在后台线程调用） */
    public static String SaveBlobAttach(String localFileName, String fileGuid, String fileGUID, String fileData,
            String strGoal, String outUrl) {
        // Built like call but run with invoke, so the calling thread waits and the reply string is
        // returned instead of going to a callback. fileGuid and fileGUID are two separate
        // parameters whose names differ only in case, and both are sent.
        return new SoapWebService(NAMESPACE, "SaveBlobAttach", url(outUrl), params("localFileName", localFileName,
                "fileGuid", fileGuid, "fileGUID", fileGUID, "fileData", fileData, "strGoal", strGoal,
                "outUrl", outUrl)).invoke();
    }

    public static void UpdateAttachmentInfoForBigAttach(String pdfxml, String outUrl, Callback callback) {
        // The endpoint comes from url(outUrl), unlike UpDataPdfAttachment, which always uses the
        // main service.
        call("UpdateAttachmentInfoForBigAttach", url(outUrl), callback, "pdfxml", pdfxml, "outUrl", outUrl);
    }

    public static void UpDataPdfAttachment(String pdfxml, Callback callback) {
        call("UpDataPdfAttachment", Constants.WEB_SERVICE_URL, callback, "pdfxml", pdfxml);
    }

    // 便笺

    public static void AddNotePaperForBigAttach(String postInfo, String userXml, Callback callback) {
        // The note calls from here to SendMessage all go to the main service, whatever system a
        // note came from.
        call("AddNotePaperForBigAttach", Constants.WEB_SERVICE_URL, callback, "postInfo", postInfo, "userXml", userXml);
    }

    public static void UpdateNotePaperForBigAttach(String postInfo, String userXml, Callback callback) {
        call("UpdateNotePaperForBigAttach", Constants.WEB_SERVICE_URL, callback, "postInfo", postInfo,
                "userXml", userXml);
    }

    public static void SendNotePaper(String guid, String exchangeId, String userXml, Callback callback) {
        call("SendNotePaper", Constants.WEB_SERVICE_URL, callback, "guid", guid, "exchangeId", exchangeId,
                "userXml", userXml);
    }

    public static void GetNotePaperInfoByGUID(String strGuid, String exChangeId, String strUserGuid, String strUser,
            Callback callback) {
        call("GetNotePaperInfoByGUID", Constants.WEB_SERVICE_URL, callback, "strGuid", strGuid,
                "exChangeId", exChangeId, "strUserGuid", strUserGuid, "strUser", strUser);
    }

    public static void DeleteRevNotePaperByGuid(String guid, String exChangeId, String userGuid, String userXml,
            Callback callback) {
        call("DeleteRevNotePaperByGuid", Constants.WEB_SERVICE_URL, callback, "guid", guid, "exChangeId", exChangeId,
                "userGuid", userGuid, "userXml", userXml);
    }

    public static void DeleteMyNotePaperByGuid(String guid, String exChangeId, String userGuid, String userXml,
            Callback callback) {
        call("DeleteMyNotePaperByGuid", Constants.WEB_SERVICE_URL, callback, "guid", guid, "exChangeId", exChangeId,
                "userGuid", userGuid, "userXml", userXml);
    }

    public static void DeleteAttachmentByBlobGuid(String bolbguid, String exchangeId, Callback callback) {
        call("DeleteAttachmentByBlobGuid", Constants.WEB_SERVICE_URL, callback, "bolbguid", bolbguid,
                "exchangeId", exchangeId);
    }

    public static void RepeatNotePaper(String fileGuid, String strUserName, String strUserGuid, String exChangeId,
            String userXml, Callback callback) {
        // The caller's name, guid and mail-database id are passed along with the note guid.
        call("RepeatNotePaper", Constants.WEB_SERVICE_URL, callback, "fileGuid", fileGuid, "strUserName", strUserName,
                "strUserGuid", strUserGuid, "exChangeId", exChangeId, "userXml", userXml);
    }

    public static void GetFileRollbackSimpleInfo(String strGuid, String rollbackStatus, String docType,
            Callback callback) {
        // rollbackStatus and docType are passed as strings, unchecked.
        call("GetFileRollbackSimpleInfo", Constants.WEB_SERVICE_URL, callback, "strGuid", strGuid,
                "rollbackStatus", rollbackStatus, "docType", docType);
    }

    public static void GetNotpaperPerson(String guid, String UserName, Callback callback) {
        call("GetNotpaperPerson", Constants.WEB_SERVICE_URL, callback, "guid", guid, "UserName", UserName);
    }

    public static void GetMessageContent(String guid, Callback callback) {
        call("GetMessageContent", Constants.WEB_SERVICE_URL, callback, "guid", guid);
    }

    public static void SendMessage(String SendCode, String content, String guid, String userName, String userGuid,
            Callback callback) {
        // SendCode, content and the sender's details go out in this order.
        call("SendMessage", Constants.WEB_SERVICE_URL, callback, "SendCode", SendCode, "content", content, "guid", guid,
                "userName", userName, "userGuid", userGuid);
    }

    // 收文、收藏

    public static void ListReceiveFlowByDateOrUser(String dataType, int pageIndex, int pageSize, String sreach,
            String userGuid, Callback callback) {
        // pageIndex and pageSize are ints, boxed to Integer in the parameter map, unlike the
        // String arguments elsewhere.
        call("ListReceiveFlowByDateOrUser", Constants.WEB_SERVICE_URL, callback, "dataType", dataType,
                "pageIndex", pageIndex, "pageSize", pageSize, "sreach", sreach, "userGuid", userGuid);
    }

    public static void GetReceiveFlowDetailsByGuid(String guid, String exChangeId, Callback callback) {
        call("GetReceiveFlowDetailsByGuid", Constants.WEB_SERVICE_URL, callback, "guid", guid, "exChangeId", exChangeId);
    }

    public static void ListFolder(String userGuid, Callback callback) {
        call("ListFolder", Constants.WEB_SERVICE_URL, callback, "userGuid", userGuid);
    }

    public static void ListFile(String guid, int pageIndex, int pageSize, String userGuid, Callback callback) {
        // Same Integer paging values as ListReceiveFlowByDateOrUser.
        call("ListFile", Constants.WEB_SERVICE_URL, callback, "guid", guid, "pageIndex", pageIndex,
                "pageSize", pageSize, "userGuid", userGuid);
    }

    public static void IsCollection(String guid, String userGuid, Callback callback) {
        call("IsCollection", Constants.WEB_SERVICE_URL, callback, "guid", guid, "userGuid", userGuid);
    }

    public static void ChangeFolder(String todealGuid, String userGuid, String operType, String folderGuid,
            Callback callback) {
        // operType and folderGuid are passed through as given.
        call("ChangeFolder", Constants.WEB_SERVICE_URL, callback, "todealGuid", todealGuid, "userGuid", userGuid,
                "operType", operType, "folderGuid", folderGuid);
    }

    // 用户

    public static void GetModuleInfoByUserGuid(String userGuid, String exchangID, String appGuid, Callback callback) {
        // The user-module calls go to WEB_GETUSERINFO_SERVICE, not to the main service.
        call("GetModuleInfoByUserGuid", Constants.WEB_GETUSERINFO_SERVICE, callback, "userGuid", userGuid,
                "exchangID", exchangID, "appGuid", appGuid);
    }

    public static void UpdateUserPassword(String userName, String currentPassword, String newPassword,
            Callback callback) {
        // Both passwords are sent as given in the request parameters.
        call("UpdateUserPassword", Constants.WEB_GETUSERINFO_SERVICE, callback, "userName", userName,
                "currentPassword", currentPassword, "newPassword", newPassword);
    }

    public static void GetUserLoginInfo(String userGuid, Callback callback) {
        call("GetUserLoginInfo", Constants.WEB_GETUSERINFO_SERVICE, callback, "userGuid", userGuid);
    }

    public static void DeletePushInfo(String imei, String userGuid, Callback callback) {
        // The push calls (this, GetPushState and SetPushState) use the WEBDELEMAIL endpoint.
        call("DeletePushInfo", Constants.WEBDELEMAIL, callback, "imei", imei, "userGuid", userGuid);
    }

    // 登录、验证码、通讯录、便笺箱、反馈与推送

    public static void Login(String userName, String password, String imei, String deviceName, Callback callback) {
        // Login, GetCheckCode and CheckMobileCode go to WEB_GETUSERINFO_SERVICE and send imei and
        // deviceName along with the user name.
        call("Login", Constants.WEB_GETUSERINFO_SERVICE, callback, "userName", userName, "password", password,
                "imei", imei, "deviceName", deviceName);
    }

    public static void GetCheckCode(String userName, String mobile, String imei, String deviceName, Callback callback) {
        call("GetCheckCode", Constants.WEB_GETUSERINFO_SERVICE, callback, "userName", userName, "mobile", mobile,
                "imei", imei, "deviceName", deviceName);
    }

    public static void CheckMobileCode(String userName, String mobile, String code, String imei, String deviceName,
            Callback callback) {
        call("CheckMobileCode", Constants.WEB_GETUSERINFO_SERVICE, callback, "userName", userName, "mobile", mobile,
                "code", code, "imei", imei, "deviceName", deviceName);
    }

    public static void GetGroupList(String userGuid, Callback callback) {
        // The contact-list calls use the main service, unlike login.
        call("GetGroupList", Constants.WEB_SERVICE_URL, callback, "userGuid", userGuid);
    }

    public static void GetPersonList(String groupGuid, Callback callback) {
        call("GetPersonList", Constants.WEB_SERVICE_URL, callback, "groupGuid", groupGuid);
    }

    public static void GetNotePaperList(String userGuid, String exchangeId, String listType, String pageSize,
            String splitValue, String newOrOld, Callback callback) {
        // Paging works as in the to-do list: pageSize, splitValue and newOrOld are strings passed
        // through.
        call("GetNotePaperList", Constants.WEB_SERVICE_URL, callback, "userGuid", userGuid, "exchangeId", exchangeId,
                "listType", listType, "pageSize", pageSize, "splitValue", splitValue, "newOrOld", newOrOld);
    }

    public static void SendFeedback(String userGuid, String displayName, String content, Callback callback) {
        // Feedback goes to the user-info service.
        call("SendFeedback", Constants.WEB_GETUSERINFO_SERVICE, callback, "userGuid", userGuid,
                "displayName", displayName, "content", content);
    }

    public static void GetPushState(String userName, String imei, Callback callback) {
        call("GetPushState", Constants.WEBDELEMAIL, callback, "userName", userName, "imei", imei);
    }

    public static void SetPushState(String userName, String imei, String state, Callback callback) {
        // state is sent as a string, exactly as given.
        call("SetPushState", Constants.WEBDELEMAIL, callback, "userName", userName, "imei", imei, "state", state);
    }
}
