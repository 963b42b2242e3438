package standin.server;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Properties;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.parsers.DocumentBuilderFactory;

/**
 * Server stand-in (no outside code): the app's servers, on a free loopback port. A test or the start
 * command calls start(), sets the system property smartquran.server to the base URL it returns (see
 * standin.ServerSetting), and calls stop() at the end. It reads its data from stubs/server (relative to
 * the working directory, the repository's root) and answers by path:
 * <ul>
 * <li>GET: the file under stubs/server/files at that path: the catalogue REST API of api/ApiService
 * (reciter/all, reciter/lastupdate, taftar/all, taftar/lastupdate, JSON), the file host behind
 * G.DownloadPath and the reciters' URLs (data/Data/&lt;name&gt;.zip, data/Majlesi/&lt;s_file&gt;.mp3,
 * data/&lt;r_folder&gt;/&lt;SSSAAA or gh_file&gt;.mp3) and the gift images (File/Submited/&lt;name&gt;).
 * The page fonts data/Page/P&lt;n&gt;.OPG, n = 1..604, are all served from the one font file
 * data/Page/P.OPG, because that is what this host holds for every page. Any other path is a 404.</li>
 * <li>GET *.aspx: the shop and payment web pages, each a page saying that nothing was paid; the payment
 * pages SabaPay.aspx and Pay.aspx link back to the app's screen that reads their result (see
 * AndroidManifest.xml) with result=2, not completed.</li>
 * <li>POST *.asmx: the SOAP web service of CallWebSerices and MenuGiftActivity. Licence and activation
 * calls are refused, payment and purchase checks answer "not paid", and gift queries answer from
 * soap.properties, where nothing is paid or active.</li>
 * </ul>
 */
public class StandInServer {
    private static final int PAGES = 604;
    private static final Pattern PAGE = Pattern.compile("/data/Page/P(\\d{1,4})\\.OPG");
    private static final String SOAP_ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    /** Status of the app's activation replies that this service gives to every licence or activation call. */
    private static final String REFUSED = "20";

    private final File folder = new File("stubs/server");
    private final Properties data = new Properties();
    private HttpServer server;
    private ExecutorService executor;
    private String base;

    /** Starts the server on a free loopback port and returns its base URL, e.g. http://127.0.0.1:43210. */
    public String start() throws IOException {
        try (Reader reader = new InputStreamReader(new FileInputStream(new File(folder, "soap.properties")), StandardCharsets.UTF_8)) {
            data.load(reader);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        executor = Executors.newFixedThreadPool(4);
        server.setExecutor(executor);
        server.createContext("/", this::handle);
        server.start();
        base = "http://127.0.0.1:" + server.getAddress().getPort();
        return base;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            if ("POST".equals(exchange.getRequestMethod()) && path.endsWith(".asmx"))
                soap(exchange);
            else if (path.endsWith(".aspx"))
                page(exchange);
            else
                file(exchange, path);
        } finally {
            exchange.close();
        }
    }

    private void file(HttpExchange exchange, String path) throws IOException {
        File file = new File(folder, "files" + path);
        Matcher page = PAGE.matcher(path);
        if (page.matches() && Integer.parseInt(page.group(1)) >= 1 && Integer.parseInt(page.group(1)) <= PAGES)
            file = new File(folder, "files/data/Page/P.OPG");
        if (path.contains("..") || !file.isFile()) {
            send(exchange, 404, "text/plain; charset=utf-8", "Not found: " + path);
            return;
        }
        String name = file.getName();
        String type = name.endsWith(".mp3") ? "audio/mpeg" : name.endsWith(".png") ? "image/png"
                : name.contains(".") ? "application/octet-stream" : "application/json; charset=utf-8";
        send(exchange, 200, type, Files.readAllBytes(file.toPath()));
    }

    private void page(HttpExchange exchange) throws IOException {
        String order = "";
        String path = exchange.getRequestURI().getPath();
        String back = path.endsWith("/SabaPay.aspx") ? "purchase" : path.endsWith("/Pay.aspx") ? "giftpay" : null;
        String query = exchange.getRequestURI().getQuery();
        for (String pair : query == null ? new String[0] : query.split("&"))
            if (pair.startsWith("CID="))
                order = "<p>شماره سفارش: " + escape(pair.substring(4)) + "</p>";
        send(exchange, 200, "text/html; charset=utf-8", "<!DOCTYPE html><html dir=\"rtl\" lang=\"fa\"><head>"
                + "<meta charset=\"utf-8\"><title>پرداخت</title></head><body>"
                + "<p>هیچ مبلغی پرداخت نشد و هیچ خریدی انجام نشد.</p>" + order
                + (back == null ? "" : "<p><a href=\"ir.drararia.smartquran2://" + back + "?result=2\">بازگشت به برنامه</a></p>")
                + "</body></html>");
    }

    private void soap(HttpExchange exchange) throws IOException {
        Element method;
        Map<String, String> args = new HashMap<>();
        try {
            DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
            factory.setNamespaceAware(true);
            Element body = firstChild(factory.newDocumentBuilder().parse(exchange.getRequestBody()).getDocumentElement());
            method = firstChild(body);
            for (Node n = method.getFirstChild(); n != null; n = n.getNextSibling())
                if (n instanceof Element)
                    args.put(n.getLocalName(), n.getTextContent());
        } catch (Exception e) {
            fault(exchange, "Unreadable SOAP request: " + e);
            return;
        }
        String name = method.getLocalName();
        String result;
        try {
            result = answer(name, args);
        } catch (RuntimeException e) {
            fault(exchange, name + ": " + e);
            return;
        }
        if (result == null) {
            fault(exchange, "Unknown method " + name);
            return;
        }
        send(exchange, 200, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body>"
                + "<" + name + "Response xmlns=\"" + escape(method.getNamespaceURI()) + "\">"
                + "<" + name + "Result>" + escape(result) + "</" + name + "Result>"
                + "</" + name + "Response></soap:Body></soap:Envelope>");
    }

    /** The reply of one SOAP method to its arguments, or null for a method this service does not have. */
    private String answer(String method, Map<String, String> args) {
        switch (method) {
            // Licence and activation: this service has activated no device, serial or gift.
            case "ReActive":
                return "93," + REFUSED;
            case "RequestActive":
            case "RequestGiftActive":
                return "90," + REFUSED;
            case "VerifyActive":
                return "91," + REFUSED;
            case "SubmitActive":
                return "92," + REFUSED;
            case "RequestDirectActive2":
                return "110," + REFUSED;
            case "SetDeviceActiveModeByProfile":
                return REFUSED;
            case "GetActiveMode":
                return "0"; // no way of activation is recorded for this device
            case "SetDeviceActiveMode":
                return "0"; // records the way of payment the user chose; it activates nothing
            case "ReagentProfile":
                return "0"; // the device has no reagent profile
            case "InActive":
                return "94,93"; // the device has no active gift, so there is nothing to cancel
            // Payment and purchase checks: nothing was paid.
            case "BazaarIsValidate":
            case "PlayIsValidate":
            case "IranappsIsValidate":
            case "MyketIsValidate":
            case "CharkhooneIsValidate":
                return REFUSED;
            case "GetAmount":
                return amount(args.get("DiscountName"), args.get("Ver"));
            case "PayRequest": { // CustomerInfo = sku$name$mobile$
                String sku = args.get("CustomerInfo").split("\\$")[0];
                return ("%" + data.getProperty("packs") + "%").contains("&" + sku + "&") ? "106,10," + orderId(args) : "106," + REFUSED;
            }
            case "SaleDirectRequest": { // CustomerInfo = discount$name$mobile$by:DevProd<id>
                int i = discountIndex(args.get("CustomerInfo").split("\\$")[0]);
                return "106,10," + (i == 2) + "," + orderId(args) + "," + data.getProperty("amount.prices").split(",")[i];
            }
            case "SetGiftInfo":
                return "0," + REFUSED; // no gift pack was paid for
            // Gifts (field 0 of a reply is not read where the app's codes are unknown).
            case "GiftState":
                return data.getProperty("GiftState");
            case "CheckGiftState":
                return "0"; // no gift is active on this device
            case "GetGiftInfo":
                return "100,11"; // this device has given no gift: the app offers the packs
            case "GetPackInfoNew":
                return "0,10," + data.getProperty("payAccess") + "," + data.getProperty("packs");
            case "GetGiftList": {
                List<String> gifts = new ArrayList<>();
                for (int n = 1; data.containsKey("gift." + n); n++)
                    gifts.add(data.getProperty("gift." + n).replace("{base}", base));
                return "103,10," + data.getProperty("giftList.flags") + "," + (gifts.isEmpty() ? "0" : String.join("%", gifts));
            }
            case "GetGiftSerial": {
                String serial = data.getProperty("serial." + args.get("ProcessID"));
                return serial != null ? "105,10," + serial : "105," + REFUSED;
            }
            case "GetClientInfo":
            case "GetChartInfo":
                return "0,11"; // the gift is not one this device gave and activated
            default:
                return null;
        }
    }

    /**
     * Ver 3: "labels:prices" of the three prices; Ver 2: the price that the discount code gives, by index.
     */
    private String amount(String discountName, String ver) {
        if ("3".equals(ver))
            return data.getProperty("amount.labels") + ":" + data.getProperty("amount.prices");
        int i = discountIndex(discountName);
        return "109^10^" + i + "^" + data.getProperty("amount.labels").split(",")[i] + "^" + data.getProperty("amount.prices").split(",")[i];
    }

    private int discountIndex(String code) {
        return Integer.parseInt(data.getProperty("discount." + code.trim(), "0"));
    }

    /** The id of a payment order, the same for the same device and customer details. */
    private static String orderId(Map<String, String> args) {
        return Integer.toString((args.get("DeviceID") + "|" + args.get("CustomerInfo")).hashCode() & 0x7fffffff);
    }

    private static Element firstChild(Element element) {
        for (Node n = element.getFirstChild(); n != null; n = n.getNextSibling())
            if (n instanceof Element)
                return (Element) n;
        throw new IllegalArgumentException("<" + element.getLocalName() + "> has no child element");
    }

    private static void fault(HttpExchange exchange, String message) throws IOException {
        send(exchange, 500, "text/xml; charset=utf-8", "<?xml version=\"1.0\" encoding=\"utf-8\"?>"
                + "<soap:Envelope xmlns:soap=\"" + SOAP_ENV + "\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Client</faultcode><faultstring>" + escape(message) + "</faultstring>"
                + "</soap:Fault></soap:Body></soap:Envelope>");
    }

    private static void send(HttpExchange exchange, int status, String type, String text) throws IOException {
        send(exchange, status, type, text.getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;");
    }
}
