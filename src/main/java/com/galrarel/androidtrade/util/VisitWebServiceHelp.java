/*
 * Calls a SOAP operation through ksoap2 and returns its response as a string, but only after a GET
 * probe shows that the endpoint answers 200.
 */
package com.galrarel.androidtrade.util;

import java.util.Hashtable;
import java.util.Map;

import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;

public class VisitWebServiceHelp {
    /**
     * Returns an empty string when the probe fails or the response is null, and the exception
     * message, which may be null, when any step throws.
     */
    public String VisitWebService(String namespace, String endPoint, String methodName, Hashtable<String,String> param){
        String result="";
        try {
            if (URLAvailability.exists(endPoint, URLAvailability.RequestMethod.GET)){
                SoapObject soapObject=new SoapObject(namespace,methodName);
                for (Map.Entry<String,String> entry:param.entrySet()) {
                    soapObject.addProperty(entry.getKey(),entry.getValue());
                }
                // 设置调用SoapObject,设置相应的SOAP版本
                SoapSerializationEnvelope soapEnvelope = new SoapSerializationEnvelope(110);
                soapEnvelope.bodyOut = soapObject;
                soapEnvelope.dotNet=true;
                HttpTransportSE ht = new HttpTransportSE(endPoint);
                // The SOAP action is the namespace with the method name appended.
                ht.call(namespace+methodName, soapEnvelope);
                if (soapEnvelope.getResponse()!=null){
                    result = soapEnvelope.getResponse().toString();
                }
            }
        }catch (Exception e){
            result = e.getMessage();
        }
        return result;
    }
}
