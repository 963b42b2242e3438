package org.ksoap2.transport;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.PropertyInfo;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapPrimitive;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import javax.xml.parsers.DocumentBuilderFactory;

import standin.ServerSetting;

/**
 * Stand-in for ksoap2's HttpTransportSE (not served by any registry). call() writes a SOAP 1.1 envelope
 * from the envelope's SoapObject and its properties, POSTs it with the SOAPAction header to the URL
 * (after the smartquran.server redirect of standin.ServerSetting), and parses the reply's body element
 * into envelope.bodyIn (a SoapObject whose properties are SoapPrimitives or SoapObjects). A SOAP fault
 * or an HTTP error is thrown as an IOException with a message.
 */
public class HttpTransportSE {
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private final String url;

    public HttpTransportSE(String url) {
        this.url = url;
    }

    public void call(String soapAction, SoapEnvelope envelope) throws IOException {
        SoapObject request = (SoapObject) envelope.bodyOut;
        boolean dotNet = envelope instanceof SoapSerializationEnvelope && ((SoapSerializationEnvelope) envelope).dotNet;
        String tag = dotNet ? request.getName() : "n0:" + request.getName();
        StringBuilder xml = new StringBuilder("<?xml version=\"1.0\" encoding=\"utf-8\"?>")
                .append("<soap:Envelope xmlns:soap=\"").append(SOAP_ENV).append("\"><soap:Body>")
                .append('<').append(tag).append(dotNet ? " xmlns=\"" : " xmlns:n0=\"")
                .append(escape(request.getNamespace())).append("\">");
        for (int i = 0; i < request.getPropertyCount(); i++) {
            PropertyInfo p = request.getPropertyInfo(i);
            xml.append('<').append(p.getName()).append('>')
                    .append(escape(String.valueOf(p.getValue())))
                    .append("</").append(p.getName()).append('>');
        }
        xml.append("</").append(tag).append("></soap:Body></soap:Envelope>");

        HttpURLConnection connection = (HttpURLConnection) new URL(ServerSetting.redirect(url)).openConnection();
        connection.setConnectTimeout(20000);
        connection.setReadTimeout(20000);
        connection.setDoOutput(true);
        connection.setRequestMethod("POST");
        connection.setRequestProperty("Content-Type", "text/xml; charset=utf-8");
        // ksoap2 sends the action exactly as the caller gives it, while this stub wraps it in
        // quotes.
        connection.setRequestProperty("SOAPAction", "\"" + soapAction + "\"");
        try (OutputStream out = connection.getOutputStream()) {
            out.write(xml.toString().getBytes(StandardCharsets.UTF_8));
        }
        int code = connection.getResponseCode();
        Element reply;
        try (InputStream in = code < 400 ? connection.getInputStream() : connection.getErrorStream()) {
            if (in == null)
                throw new IOException("HTTP " + code + " " + connection.getResponseMessage());
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = firstChild(factory.newDocumentBuilder().parse(in).getDocumentElement());
            reply = body == null ? null : firstChild(body);
        } catch (IOException e) {
            throw e;
        } catch (Exception e) {
            throw new IOException("HTTP " + code + ": unreadable SOAP reply (" + e + ")");
        } finally {
            connection.disconnect();
        }
        if (reply == null)
            throw new IOException("HTTP " + code + ": SOAP reply without a body");
        if ("Fault".equals(reply.getLocalName())) {
            NodeList faultString = reply.getElementsByTagName("faultstring");
            throw new IOException("SOAP fault: " + (faultString.getLength() > 0 ? faultString.item(0) : reply).getTextContent());
        }
        Object response = read(reply);
        envelope.bodyIn = response instanceof SoapObject ? response : new SoapObject(reply.getNamespaceURI(), reply.getLocalName());
    }

    private static Object read(Element element) {
        SoapObject object = new SoapObject(element.getNamespaceURI(), element.getLocalName());
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling()) {
            if (n instanceof Element) {
                PropertyInfo p = new PropertyInfo();
                p.setName(n.getLocalName());
                p.setValue(read((Element) n));
                object.addProperty(p);
            }
        }
        return object.getPropertyCount() > 0 ? object : new SoapPrimitive(element.getTextContent());
    }

    private static Element firstChild(Element element) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                return (Element) n;
        return null;
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
