/*
 * Declares three ways to call a web service method from its namespace, method name, endpoint URL
 * and named parameters: returning the result as a string, passing it to a WebService.Callback, or
 * returning a boolean. All three may throw.
 */
package com.android.yawei.jhoa.webservice;

import java.util.Map;

/**
 * 功能描述：WebService调用接口
 */

public interface IWebServiceUtils {

    /**
     * 同步调用，返回结果
     */
    String invoke(String nameSpace, String methodName, String url, Map<String, Object> params) throws Exception;

    /**
     * 异步调用，结果经callback返回
     */
    void asyncInvoke(String nameSpace, String methodName, String url, Map<String, Object> params,
            WebService.Callback callback) throws Exception;

    /**
     * Takes the same arguments as invoke but yields a boolean.
     */
    boolean invokeBoolean(String nameSpace, String methodName, String url, Map<String, Object> params)
            throws Exception;

}
