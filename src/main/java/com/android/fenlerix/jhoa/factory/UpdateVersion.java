/*
 * Asks the "GetVersion" web service at Constants.WEB_APPDOWNLOAD_URL for an app's version, sending
 * its id as "appGuid". It can return the reply directly or hand it to a callback. parseVersion
 * turns such an XML reply into a DataSet of ClientVersionInfo through a VersionParse SAX handler.
 */
package com.android.fenlerix.jhoa.factory;

import com.android.yawei.jhoa.bean.ClientVersionInfo;
import com.android.yawei.jhoa.bean.DataSet;
import com.android.fenlerix.jhoa.parser.VersionParse;
import com.android.yawei.jhoa.utils.Constants;
import com.android.yawei.jhoa.utils.XmlUtils;
import com.android.yawei.jhoa.webservice.WebService;
import com.android.fenlerix.jhoa.webservice.WebServiceUtils;

import java.util.HashMap;
import java.util.Map;

public class UpdateVersion
{

    /**
     * This is the SOAP namespace used for both GetVersion calls.
     */
    private static String nameSpace = "http://tempuri.org/";

    /**
     * 取客户端版本信息
     */
    public static DataSet<ClientVersionInfo> parseVersion(String xml)
    {
        if (xml == null)
        {
            // A null reply fails at once instead of giving an empty set.
            throw new NullPointerException();
        }
        DataSet<ClientVersionInfo> dataSet = new DataSet<ClientVersionInfo>();
        VersionParse parse = new VersionParse(dataSet);
        try
        {
            XmlUtils.saxParse(xml, parse);
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        // If parsing throws partway, the set keeps whatever the handler filled before the failure.
        return dataSet;
    }

    public static String getVersion(String nodeValue)
    {
        Map<String, Object> hsTable = new HashMap<String, Object>();
        hsTable.put("appGuid", nodeValue);
        String version = "";
        try
        {
            version = WebServiceUtils.invoke(nameSpace.trim(), "GetVersion", Constants.WEB_APPDOWNLOAD_URL, hsTable);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // On any failure the caller gets an empty string, not an exception.
            version = "";
        }
        return version;
    }

    public static void getVersion(String nodeValue, WebService.Callback callback)
    {
        Map<String, Object> hsTable = new HashMap<String, Object>();
        hsTable.put("appGuid", nodeValue);
        try
        {
            WebServiceUtils.asyncInvoke(nameSpace.trim(), "GetVersion", Constants.WEB_APPDOWNLOAD_URL, hsTable, callback);
        }
        catch (Exception e)
        {
            // A failure to start the async call is only printed, so nothing here passes the error
            // back to the caller.
            e.printStackTrace();
        }
    }
}
