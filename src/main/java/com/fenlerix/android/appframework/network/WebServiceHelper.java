/*
 * Calls SOAP 1.1 web services with ksoap2 off the calling thread and returns the response body to
 * the calling thread through a Handler. Each method builds a request object from the method name
 * and a parameter map, then runs the HTTP call on an executor. A message is posted in every case,
 * carrying the response SoapObject, or null when the call failed or returned nothing. The first
 * two methods share a pool of three threads and the NAMESPACE constant; the third takes its
 * namespace from the caller and uses its own pool.
 */
package com.fenlerix.android.appframework.network;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import java.io.IOException;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.apache.http.client.HttpResponseException;
import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebServiceHelper {
	public static final String WEB_SERVER_URL = "http://10.0.135.7/MobileTestService/SampleService.asmx";
	private static final String NAMESPACE = "http://tempuri.org/";
	/**
	 * Shared by the first two methods, so at most three of their calls run at once and the rest
	 * wait in the queue.
	 */
	private static final ExecutorService executorService = Executors.newFixedThreadPool(3);
		
	/**
	 * Invoked on the thread that called the helper, with null when the call failed or the response
	 * was empty.
	 */
	public interface WebServiceCallBack{
		void callBack(SoapObject result);
	}
		
	/**
	 * @Description 调用WebService
	 * @param url Web服务器地址
	 * @param methodName web方法名称
	 * @param propertyList 方法参数
	 */
	public static void callWebService(String url, String methodName, HashMap<String, String> propertyList, final WebServiceCallBack webServiceCallBack){
		// The timeout is 60 * 1000 = 60000 milliseconds.
		final HttpTransportSE httpTransportSE = new HttpTransportSE(url,60 * 1000);
		SoapObject soapObject = new SoapObject(NAMESPACE, methodName);
		if(propertyList!=null){
			// The request's parameter order follows the map's iteration order, which a HashMap
			// does not fix.
			for(Map.Entry<String, String> item : propertyList.entrySet()){
				soapObject.addProperty(item.getKey(), item.getValue());
			}
		}
		final SoapSerializationEnvelope soapEnvelope = new  SoapSerializationEnvelope(SoapEnvelope.VER11); 
		soapEnvelope.setOutputSoapObject(soapObject);
		// Formats the request for .NET services.
		soapEnvelope.dotNet = true;
		// Keeps the raw request and response XML on the transport.
		httpTransportSE.debug = true;
		
		// Created before the work is submitted, so it binds to the calling thread's Looper.
		// Calling from a thread without a Looper throws, and the callback runs on the calling
		// thread.
		@SuppressLint("HandlerLeak") final Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				webServiceCallBack.callBack((SoapObject)msg.obj);
			}
		};
		executorService.submit(new Runnable(){
			@Override
			public void run() {
				SoapObject result = null;
				try{
					// The SOAP action is NAMESPACE followed by the method name.
					httpTransportSE.call(NAMESPACE + methodName,soapEnvelope);
					// Only a non-null response makes result non-null, and the whole body is handed
					// to the callback.
					if(soapEnvelope.getResponse()!=null){
						result =(SoapObject)soapEnvelope.bodyIn;					
						// Only the first property is checked and replaced; any others keep the
						// text ksoap2 produced.
						if(result.getPropertyCount() != 0){
							String response = result.getPropertyAsString(0);						
							if("anyType{}".equals(response)){
								//如果返回空字符串，则把空字符串的null转为空
								result.setProperty(0, "");
							}
						}
					}
				}
				catch (HttpResponseException e) {
					// Failures are only printed: result stays null and the finally block still
					// posts it.
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}finally{
					// Runs after success and failure alike, so the callback receives one message
					// per call.
					mHandler.sendMessage(mHandler.obtainMessage(0, result));
				}	
			}
		});
	}
	/**
	 * @Description 调用WebService
	 * @param url WS地址
	 * @param methodName 方法名称
	 * @param propertyList 方法参数列表
	 * @param webServiceCallBack 回调方法
	 */
	public static void callWebService1(String url, String methodName, HashMap<String, Object> propertyList, final WebServiceCallBack webServiceCallBack){
		// Follows the same flow as callWebService, except that parameter values may be any Object
		// and the first property is left as ksoap2 parsed it.
		final HttpTransportSE httpTransportSE = new HttpTransportSE(url,60 * 1000);
		SoapObject soapObject = new SoapObject(NAMESPACE, methodName);
		if(propertyList!=null){
			for(Map.Entry<String, Object> item : propertyList.entrySet()){
				soapObject.addProperty(item.getKey(), item.getValue());
			}
		}
		final SoapSerializationEnvelope soapEnvelope = new  SoapSerializationEnvelope(SoapEnvelope.VER11); 
		soapEnvelope.setOutputSoapObject(soapObject);
		soapEnvelope.dotNet = true;
		httpTransportSE.debug = true;
		
		@SuppressLint("HandlerLeak") final Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				webServiceCallBack.callBack((SoapObject)msg.obj);
			}
		};
		executorService.submit(new Runnable(){
			@Override
			public void run() {
				SoapObject result = null;
				try{
					httpTransportSE.call(NAMESPACE + methodName,soapEnvelope);
					if(soapEnvelope.getResponse()!=null){
						result =(SoapObject)soapEnvelope.bodyIn;
					}
				}
				catch (HttpResponseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}finally{
					mHandler.sendMessage(mHandler.obtainMessage(0, result));
				}	
			}
		});
	}
	/**
	 * 
	 * @param netAddress 命名空间地址
	 * @param url WS地址
	 * @param methodName 方法名称
	 * @param propertyList 方法参数参数列表
	 * @param webServiceCallBack 回调方法
	 */
	public static void callWebService(String netAddress, String url, String methodName, HashMap<String, String> propertyList, final WebServiceCallBack webServiceCallBack){
		// Follows the same flow as the first method, but the request object's namespace comes from
		// netAddress and the empty-first-property conversion is not applied.
		final HttpTransportSE httpTransportSE = new HttpTransportSE(url,60 * 1000);
		SoapObject soapObject = new SoapObject(netAddress, methodName);
		if(propertyList!=null){
			for(Map.Entry<String, String> item : propertyList.entrySet()){
				soapObject.addProperty(item.getKey(), item.getValue());
			}
		}
		final SoapSerializationEnvelope soapEnvelope = new  SoapSerializationEnvelope(SoapEnvelope.VER11); 
		soapEnvelope.setOutputSoapObject(soapObject);
		soapEnvelope.dotNet = true;
		httpTransportSE.debug = true;
		
		@SuppressLint("HandlerLeak")
		final Handler mHandler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				webServiceCallBack.callBack((SoapObject)msg.obj);
			}
		};
		// Each call here gets its own one-thread pool, separate from the shared pool of three; it is
		// shut down once its call has run.
		ExecutorService executorService = Executors.newFixedThreadPool(1);
		executorService.submit(new Runnable(){
			@Override
			public void run() {
				SoapObject result = null;
				try{
					// The SOAP action is the given namespace followed by the method name.
					httpTransportSE.call(netAddress + methodName,soapEnvelope);
					if(soapEnvelope.getResponse()!=null){
						result =(SoapObject)soapEnvelope.bodyIn;
					}
				}
				catch (HttpResponseException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
				} catch (XmlPullParserException e) {
					e.printStackTrace();
				}finally{
					mHandler.sendMessage(mHandler.obtainMessage(0, result));
				}	
			}
		});
		// Lets the already submitted call finish and then ends the pool's thread; it does not wait
		// for the call to complete.
		executorService.shutdown();
	}
}
