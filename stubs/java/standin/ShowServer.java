/*
 * Stand-in for the show's server, which can't be had here: its REST pages (upscan.aspx,
 * uplock.aspx under /iScanBex/), its SOAP service (/scanservice/Service1.asmx) and the splash image
 * that the service names, on a loopback port. Answers are computed from each request and from the
 * files in stubs/data. The licence check refuses every key.
 * Alone, on the port of the setting sitce.server that the app reads too:
 * mvn -q compile exec:java -Dexec.mainClass=standin.ShowServer -Dsitce.server=127.0.0.1:8080
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilderFactory;
import javax.xml.stream.XMLOutputFactory;
import javax.xml.stream.XMLStreamWriter;

import org.json.simple.JSONValue;
import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class ShowServer {
    private static final String DATA = "stubs/data/";
    private static final String ENV = "http://schemas.xmlsoap.org/soap/envelope/";
    private static final String NAMESPACE = "http://tempuri.org/";

    private final HttpServer server;

    /** Every scan record and post received, in order, each with the page or method it came to. */
    public final List<Map<String, String>> received = Collections.synchronizedList(new ArrayList<Map<String, String>>());

    public static void main(String[] args) throws IOException {
        String address = System.getProperty("sitce.server", "127.0.0.1:8080");
        ShowServer server = new ShowServer(Integer.parseInt(address.substring(address.indexOf(':') + 1)));
        System.out.println("Stand-in for the show's server on " + server.address());
    }

    public ShowServer(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/iScanBex/upscan.aspx", handler(this::upscan));
        server.createContext("/iScanBex/uplock.aspx", handler(this::uplock));
        server.createContext("/scanservice/Service1.asmx", handler(this::soap));
        server.createContext("/splash.png", handler(exchange -> Files.readAllBytes(Paths.get(DATA + "splash.png"))));
        server.start();
    }

    public String address() {
        return "127.0.0.1:" + server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    interface Page {
        byte[] answer(HttpExchange exchange) throws Exception;
    }

    private static HttpHandler handler(Page page) {
        return exchange -> {
            byte[] body;
            int status = 200;
            try {
                body = page.answer(exchange);
            } catch (Exception e) {
                status = 500;
                body = fault(e.getMessage());
            }
            exchange.sendResponseHeaders(status, body.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(body);
            }
        };
    }

    /** Keeps the posted scan record and answers it back. */
    private byte[] upscan(HttpExchange exchange) throws IOException {
        Map<String, String> record = form(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
        keep("upscan.aspx", record);
        return JSONValue.toJSONString(Collections.singletonList(record)).getBytes(StandardCharsets.UTF_8);
    }

    /** Unlocks the device of the given exhibitor code. */
    private byte[] uplock(HttpExchange exchange) {
        String code = form(exchange.getRequestURI().getRawQuery()).get("Exh_Code");
        String status = code == null || code.isEmpty() ? "0" : "1";
        return ("[{\"status\":\"" + status + "\"}]").getBytes(StandardCharsets.UTF_8);
    }

    private byte[] soap(HttpExchange exchange) throws Exception {
        DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
        factory.setNamespaceAware(true);
        Element body = (Element) factory.newDocumentBuilder().parse(exchange.getRequestBody())
                .getElementsByTagNameNS(ENV, "Body").item(0);
        Element method = children(body).get(0);
        Map<String, String> args = new LinkedHashMap<String, String>();
        for (Element arg : children(method)) {
            args.put(arg.getLocalName(), arg.getTextContent());
        }
        String name = method.getLocalName();
        Object result;
        switch (name) {
            case "LauchImageURL":
                result = "http://" + address() + "/splash.png";
                break;
            case "getUserManul":
                result = new String(Files.readAllBytes(Paths.get(DATA + "manual.html")), StandardCharsets.UTF_8)
                        .replace("&", "$amp").replace("<", "$lt").replace(">", "$gt")
                        .replace("\"", "$quot").replace("'", "$apos");
                break;
            case "getActions":
                List<Object[]> rows = new ArrayList<Object[]>();
                for (String line : Files.readAllLines(Paths.get(DATA + "actions.txt"), StandardCharsets.UTF_8)) {
                    String[] action = line.split("\t");
                    rows.add(new Object[] { "Action", new Object[][] { { "id", action[0] }, { "name", action[1] } } });
                }
                result = new Object[][] { { "Actions", rows.toArray(new Object[0][]) } };
                break;
            case "getProducts":
                // The licence check: no key is accepted here.
                result = new Object[][] { { "Products", new Object[][] { { "status", "Invalid Company" } } } };
                break;
            case "saveFavouriteActions":
            case "saveFavouriteProducts":
            case "saveQRData":
                keep(name, args);
                result = "Saved " + args.values();
                break;
            default:
                throw new IllegalArgumentException("No method " + name);
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        XMLStreamWriter xml = XMLOutputFactory.newInstance().createXMLStreamWriter(out, "utf-8");
        xml.writeStartDocument("utf-8", "1.0");
        xml.writeStartElement("soap", "Envelope", ENV);
        xml.writeNamespace("soap", ENV);
        xml.writeStartElement("soap", "Body", ENV);
        xml.writeStartElement(name + "Response");
        xml.writeDefaultNamespace(NAMESPACE);
        write(xml, name + "Result", result);
        xml.writeEndDocument();
        xml.close();
        return out.toByteArray();
    }

    private void keep(String to, Map<String, String> values) {
        Map<String, String> kept = new LinkedHashMap<String, String>(values);
        kept.put("to", to);
        received.add(kept);
    }

    /** A text value, or rows of { name, value } written as child elements. */
    private static void write(XMLStreamWriter xml, String name, Object value) throws Exception {
        xml.writeStartElement(name);
        if (value instanceof Object[][]) {
            for (Object[] child : (Object[][]) value) {
                write(xml, (String) child[0], child[1]);
            }
        } else {
            xml.writeCharacters(value.toString());
        }
        xml.writeEndElement();
    }

    private static byte[] fault(String message) {
        return ("<?xml version=\"1.0\" encoding=\"utf-8\"?><soap:Envelope xmlns:soap=\"" + ENV + "\"><soap:Body><soap:Fault>"
                + "<faultcode>soap:Server</faultcode><faultstring>" + String.valueOf(message).replace("&", "&amp;").replace("<", "&lt;")
                + "</faultstring></soap:Fault></soap:Body></soap:Envelope>").getBytes(StandardCharsets.UTF_8);
    }

    private static List<Element> children(Node node) {
        List<Element> elements = new ArrayList<Element>();
        for (Node child = node.getFirstChild(); child != null; child = child.getNextSibling()) {
            if (child instanceof Element) {
                elements.add((Element) child);
            }
        }
        return elements;
    }

    private static Map<String, String> form(String encoded) {
        Map<String, String> values = new LinkedHashMap<String, String>();
        if (encoded != null && !encoded.isEmpty()) {
            for (String pair : encoded.split("&")) {
                int eq = pair.indexOf('=');
                values.put(URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return values;
    }
}
