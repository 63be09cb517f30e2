/*
 * Static entry point for web service calls that forwards every synchronous and asynchronous call
 * to one shared SOAP implementation, created when the class loads. The private constructor
 * prevents instances.
 */
package com.android.fenlerix.jhoa.webservice;

import com.android.yawei.jhoa.webservice.IWebServiceUtils;
import com.android.yawei.jhoa.webservice.WebService;
import com.android.yawei.jhoa.webservice.soap.SoapWebServiceUtils;

import java.util.Map;

/**
 * 功能描述：WebService调用入口（SOAP协议）
 */

public final class WebServiceUtils {

    private static final IWebServiceUtils webServiceUtils = new SoapWebServiceUtils();

    private WebServiceUtils() {
    }

    public static String invoke(String nameSpace, String methodName, String url, Map<String, Object> params)
            throws Exception {
        // Returns the reply, or throws, exactly as the SOAP implementation does.
        return webServiceUtils.invoke(nameSpace, methodName, url, params);
    }

    public static void asyncInvoke(String nameSpace, String methodName, String url, Map<String, Object> params,
            WebService.Callback callback) throws Exception {
        // Returns at once; the reply reaches the callback.
        webServiceUtils.asyncInvoke(nameSpace, methodName, url, params, callback);
    }

}
