// Stand-in: replaces org.ksoap2.serialization.SoapSerializationEnvelope of the ksoap2 library (not
// served by a registry). It writes a SOAP 1.1 envelope for bodyOut and reads the call's result,
// the first element inside <Method>Response, as text.
package org.ksoap2.serialization;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class SoapSerializationEnvelope {

    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";

    /** The SoapObject to call. */
    public Object bodyOut;
    /** .NET style: the properties are in the method's namespace. */
    public boolean dotNet;

    private Object response;

    /** Only SOAP 1.1 (110, what VisitWebServiceHelp asks for) is written. */
    public SoapSerializationEnvelope(int version) {
    }

    public Object getResponse() {
        return response;
    }

    /** The request XML. */
    public String toXml() {
        SoapObject call = (SoapObject) bodyOut;
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>");
        xml.append("<soap:Envelope xmlns:soap=\"").append(ENV).append("\"><soap:Body>");
        String prefix = dotNet ? "" : "n0:";
        xml.append('<').append(prefix).append(call.getName())
                .append(dotNet ? " xmlns=\"" : " xmlns:n0=\"").append(escape(call.getNamespace())).append("\">");
        for (Map.Entry<String, Object> property : call.getProperties().entrySet()) {
            xml.append('<').append(property.getKey()).append('>')
                    .append(escape(String.valueOf(property.getValue())))
                    .append("</").append(property.getKey()).append('>');
        }
        xml.append("</").append(prefix).append(call.getName()).append('>');
        xml.append("</soap:Body></soap:Envelope>");
        return xml.toString();
    }

    /** Reads the reply; a SOAP fault is thrown as an IOException with its faultstring. */
    public void parse(InputStream in) throws IOException {
        Document document;
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            document = factory.newDocumentBuilder().parse(in);
        } catch (Exception e) {
            throw new IOException(e.getMessage(), e);
        }
        response = null;
        NodeList results = document.getElementsByTagNameNS("*", ((SoapObject) bodyOut).getName() + "Response");
        if (results.getLength() > 0) {
            for (Node child = results.item(0).getFirstChild(); child != null; child = child.getNextSibling()) {
                if (child.getNodeType() == Node.ELEMENT_NODE) {
                    // Here the result is its text as a String; ksoap2 gives a SoapPrimitive or
                    // SoapObject.
                    response = child.getTextContent();
                    return;
                }
            }
            return;
        }
        NodeList faults = document.getElementsByTagName("faultstring");
        if (faults.getLength() > 0) {
            throw new IOException(faults.item(0).getTextContent());
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
