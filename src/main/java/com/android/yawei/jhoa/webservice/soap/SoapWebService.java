/*
 * Builds a SOAP 1.1 request with ksoap2 from the inherited namespace, method name and parameter
 * map, posts it over HTTP and reduces the reply to one string. Failures come back as return values
 * rather than exceptions: the literal "anyType" when the call or the reply cast fails, null when
 * the reply has no properties, and an empty string when the first property reads "anyType{}".
 */
package com.android.yawei.jhoa.webservice.soap;

import com.android.yawei.jhoa.webservice.WebService;

import java.io.IOException;
import java.net.SocketException;
import java.net.SocketTimeoutException;
import java.util.Map;
import java.util.concurrent.TimeoutException;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

/**
 * 功能描述：WebService的SOAP协议的调用Req，服务器协议为Wsdl .NET 规则，
 * 如要修改服务器协议只需要修改 invoke()方法中的 bodyOut.dotNet = true;为 false即可
 */

public class SoapWebService extends WebService {

    int index = 0;

    public SoapWebService(String nameSpace, String methodName, String url, Map<String, Object> params) {
        // Unlike the base constructor, this one also refuses a null namespace, since the namespace
        // builds both the request and the SOAPAction.
        if (nameSpace == null || methodName == null || url == null || params == null) {
            throw new NullPointerException();
        }
        this.nameSpace = nameSpace;
        this.methodName = methodName;
        this.url = url;
        this.params = params;
    }

    @Override
    public String invoke() {

        // Returned unchanged on every failure path below.
        String result = "anyType";

        SoapObject request = null;

        request = new SoapObject(nameSpace, methodName);

        // Each map entry becomes one request property, in the map's iteration order.
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            request.addProperty(entry.getKey(), entry.getValue());
        }

        SoapSerializationEnvelope bodyOut = new SoapSerializationEnvelope(SoapEnvelope.VER11);
        bodyOut.bodyOut = request;
        // 按.NET规则编码
        bodyOut.dotNet = true;
        // 构造SOAP格式对象
        bodyOut.setOutputSoapObject(request);

        // HTTP timeout of 30000 ms.
        HttpTransportSE transport = new HttpTransportSE(url, 30000);
        try {
            // SOAPAction is the namespace and method name joined with no separator, e.g. "ns/" and
            // "GetList" give "ns/GetList".
            transport.call(nameSpace + methodName, bodyOut);
        } catch (Exception e) {
            e.printStackTrace();
            // Every exception type, checked or not, prints its stack trace and then returns
            // "anyType".
            if (e instanceof SocketException) {
                return result;
            } else if (e instanceof SocketTimeoutException) {
                return result;
            } else if (e instanceof TimeoutException) {
                return result;
            } else if (e instanceof IOException) {
                return result;
            } else if (e instanceof XmlPullParserException) {
                return result;
            } else {
                return result;
            }
        }
        SoapObject object = null;
        try {
            // If the reply body is not a SoapObject, the cast fails and "anyType" is returned.
            object = (SoapObject) bodyOut.bodyIn;
        } catch (Exception e) {
            e.printStackTrace();
            return result;
        }

        int count = object.getPropertyCount();
        // 无返回属性时结果为null
        result = null;
        if (count != 0) {
            // Only the first property is read; any later ones are ignored.
            result = object.getPropertyAsString(0);
        }
        // An empty reply value that arrives as the text "anyType{}" becomes an empty string.
        if ("anyType{}".equals(result)) {
            result = "";
        }

        return result;
    }

}
