/*
 * Base for a remote web service call. Subclasses implement invoke() to run the request
 * synchronously and return its result as a string, and asyncInvoke runs that same invoke() on a
 * new thread and passes the result to a Callback. Request details live in protected fields that
 * subclass constructors fill in.
 */
package com.android.yawei.jhoa.webservice;

import java.util.Map;

/**
 * 功能描述：WebService调用基类
 */

public abstract class WebService {

    /**
     * 命名空间
     */
    protected String nameSpace = null;
    /**
     * 方法名称
     */
    protected String methodName = null;
    /**
     * 调用的地址
     */
    protected String url = null;
    /**
     * 调用的参数,Map
     */
    protected Map<String, Object> params = null;

    protected WebService() {

    }

    public WebService(String nameSpace, String methodName, String url, Map<String, Object> params) {
        // The namespace may be null here; the method name, URL and parameters may not.
        if (methodName == null || url == null || params == null) {
            throw new NullPointerException();
        }
        this.nameSpace = nameSpace;
        this.methodName = methodName;
        this.url = url;
        this.params = params;
    }

    /**
     * 同步调用WebService，必须在后台线程中调用避免影响主线程
     * 
     * @return 调用结果
     */
    public abstract String invoke();

    /**
     * 异步调用WebService，本方法中将开启线程调用invoke()方法
     * 
     * @param callback
     *            异步调用回调函数接口
     */
    public void asyncInvoke(Callback callback) {
        // Each call starts its own thread, with no pooling and no way to cancel it.
        Thread processThread = new Thread(new AsyncTask(callback));
        processThread.start();
    }

    /**
     * Inner (non-static) class, so run() calls invoke() on the enclosing instance.
     */
    public class AsyncTask implements Runnable {
        private Callback callback = null;

        protected AsyncTask(Callback callback) {
            this.callback = callback;
        }

        @Override
        public void run() {
            String result = invoke();
            // With a null callback the result is dropped; otherwise the callback runs on the
            // worker thread, not on the caller's.
            if (callback != null) {
                callback.handle(result);
            }
        }
    }

    public interface Callback {

        public void handle(String webServiceResult);
    }

}
