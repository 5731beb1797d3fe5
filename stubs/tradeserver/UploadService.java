// Stand-in for the image upload web service that can't be had (SOAP 1.1, .NET style) at
// http://127.0.0.1:28081/webservice/service/UploadData.asmx, the app's string upload_url.
// A GET answers 200 (the app checks the address first). A POST of UploadImg decodes bytestr
// (Base64), stores the file under DIR as <FileName> and answers UploadImgResult
// {"Result":"true","Message":...}; an empty or undecodable bytestr answers "false".
package tradeserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import org.w3c.dom.Document;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;

public class UploadService implements HttpHandler {

    public static final String PATH = "/webservice/service/UploadData.asmx";
    private static final String NS = "http://tempuri.org/";
    /** Where uploaded files are stored. */
    public static final Path DIR = Paths.get(System.getProperty("java.io.tmpdir"), "tradeserver-uploads");

    @Override
    public void handle(HttpExchange ex) throws IOException {
        if (!"POST".equals(ex.getRequestMethod())) {
            send(ex, 200, "text/plain; charset=utf-8", "UploadData");
            return;
        }
        Map<String, String> args = new HashMap<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Document doc = factory.newDocumentBuilder().parse(ex.getRequestBody());
            NodeList calls = doc.getElementsByTagNameNS(NS, "UploadImg");
            if (calls.getLength() == 0) {
                fault(ex, "unknown method");
                return;
            }
            for (Node n = calls.item(0).getFirstChild(); n != null; n = n.getNextSibling()) {
                if (n.getNodeType() == Node.ELEMENT_NODE) args.put(n.getLocalName(), n.getTextContent());
            }
        } catch (Exception e) {
            fault(ex, "bad request: " + e.getMessage());
            return;
        }
        String name = args.get("FileName");
        byte[] data;
        try {
            data = Base64.getDecoder().decode(args.containsKey("bytestr") ? args.get("bytestr") : "");
        } catch (IllegalArgumentException e) {
            data = new byte[0];
        }
        Map<String, Object> result;
        if (data.length == 0 || name == null || name.isEmpty()) {
            result = Json.obj("Result", "false", "Message", "no file data");
        } else {
            Files.createDirectories(DIR);
            Files.write(DIR.resolve(Paths.get(name).getFileName()), data);
            result = Json.obj("Result", "true", "Message", name + " stored (" + data.length + " bytes, user "
                    + args.get("loginname") + ", id " + args.get("IntStr") + ", type " + args.get("FileType") + ")");
        }
        send(ex, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body>"
                + "<UploadImgResponse xmlns=\"" + NS + "\"><UploadImgResult>" + escape(Json.write(result))
                + "</UploadImgResult></UploadImgResponse></soap:Body></soap:Envelope>");
    }

    private static void fault(HttpExchange ex, String message) throws IOException {
        send(ex, 500, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Client</faultcode><faultstring>" + escape(message) + "</faultstring>"
                + "</soap:Fault></soap:Body></soap:Envelope>");
    }

    private static void send(HttpExchange ex, int status, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }
}
