/*
 * Implements IWebServiceUtils by building a new SoapWebService for each call and running it either
 * on the calling thread or through its asyncInvoke thread with the given callback.
 */
package com.android.yawei.jhoa.webservice.soap;

import com.android.yawei.jhoa.webservice.IWebServiceUtils;
import com.android.yawei.jhoa.webservice.WebService;

import java.util.Map;

/**
 * 功能描述：WebService的协议校验，服务器协议为Wsdl .NET 规则
 */

public class SoapWebServiceUtils implements IWebServiceUtils {

    @Override
    public String invoke(String nameSpace, String methodName, String url, Map<String, Object> params)
            throws Exception {
        WebService webService = new SoapWebService(nameSpace, methodName, url, params);
        // Blocks on the network call, so it belongs on a background thread.
        return webService.invoke();
    }

    @Override
    public void asyncInvoke(String nameSpace, String methodName, String url, Map<String, Object> params,
            WebService.Callback callback) throws Exception {
        WebService webService = new SoapWebService(nameSpace, methodName, url, params);
        webService.asyncInvoke(callback);
    }

    @Override
    public boolean invokeBoolean(String nameSpace, String methodName, String url, Map<String, Object> params)
            throws Exception {
        // Always returns false, without contacting the server.
        return false;
    }

}
