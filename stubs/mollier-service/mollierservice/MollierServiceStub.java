/*
 * Stand-in for the maker's Mollier webservice, which cannot be reached from here.
 *
 * A small HTTP server, JDK only, that serves the routes of helper/API.java under
 * /mollier-service/service/ with the XML that helper/MollierWebservice.java writes and reads, and
 * with the status codes that MollierWebservice maps to its exceptions. Users and diagrams live in
 * memory; the weather stations come from a data file (weather-stations.xml beside this folder).
 * A registered user starts unconfirmed: GET <base>confirm/{userId} stands for the link of the
 * confirmation e-mail. The app reads the base URL from its "webservice_url" setting (APIHelper).
 *
 * Standalone: java stubs/mollier-service/mollierservice/MollierServiceStub.java [port] [data file]
 * (port 8089 and the data file beside this folder unless given).
 * In tests: new MollierServiceStub(0, dataFile) (0 takes a free port), start(), getBaseUrl(), stop();
 * getConfirmationUrl(userId) gives the link of the confirmation e-mail.
 */
package mollierservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.helpers.DefaultHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

public class MollierServiceStub {

    private static final String BASE_PATH = "/mollier-service/service/";

    /* The element names are the field names of the app's classes, which XStream reads by reflection. */
    private static final String[] USER_FIELDS = {"userId", "userName", "password", "firstName", "lastName",
            "company", "address", "zip", "city", "isConfirmed"};
    private static final String[] USER_CHANGEABLE_FIELDS = {"firstName", "lastName", "company", "address", "zip", "city"};
    private static final String[] DIAGRAM_FIELDS = {"created", "lastModification", "lastUpdate", "name"};
    private static final String[] AIR_FLOW_FIELDS = {"airFlowID", "diagramID", "name", "selected", "colorR", "colorG", "colorB"};
    private static final String[] AIR_TRANSITION_FIELDS = {"airTransitionID", "name", "index", "power", "relativeHumidity",
            "specificEnthalpy", "specificHumidity", "temperature", "type", "mixingPercentage"};
    private static final String[] WELLNESS_AREA_FIELDS = {"wellnessAreaID", "temperature1", "temperature2", "temperature3",
            "temperature4", "humidity1", "humidity2", "humidity3", "humidity4"};
    private static final String[] GRAPH_CONFIGURATION_FIELDS = {"graphConfigurationID", "airPressure", "maximumHumidity",
            "maximumTemperature", "minimumTemperature", "througFlow"};
    private static final String[] WEATHER_FIELDS = {"weatherID", "nameDE", "nameEN", "nameFR", "latitude", "longitude",
            "isDefault", "lastUpdate"};

    private final HttpServer server;
    private final List<Element> weathers = new ArrayList<>();
    /* users by userId, each a map of USER_FIELDS */
    private final Map<String, Map<String, String>> users = new LinkedHashMap<>();
    /* diagrams by diagramID, the <diagram> element as the app sent it */
    private final Map<String, Element> diagrams = new LinkedHashMap<>();
    private final Map<String, String> diagramOwners = new HashMap<>();
    private int lastUserId = 0;
    private int lastDiagramId = 0;

    public MollierServiceStub(int port, File dataFile) throws IOException {
        try {
            Element root = DocumentBuilderFactory.newInstance().newDocumentBuilder().parse(dataFile).getDocumentElement();
            weathers.addAll(children(root));
        } catch (Exception e) {
            throw new IOException("Cannot read weather stations from " + dataFile, e);
        }
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext(BASE_PATH, this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    /** The URL the app's "webservice_url" setting takes, ending with "/". */
    public String getBaseUrl() {
        return "http://" + server.getAddress().getAddress().getHostAddress() + ":" + server.getAddress().getPort() + BASE_PATH;
    }

    /** The link of the confirmation e-mail: a GET on it confirms the user. */
    public String getConfirmationUrl(String userId) {
        return getBaseUrl() + "confirm/" + userId;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8089;
        // Launched from source, the data file is looked up beside the folder of this file.
        String sourceFile = System.getProperty("jdk.launcher.sourcefile");
        File dataFile = args.length > 1 ? new File(args[1])
                : sourceFile != null ? new File(new File(sourceFile).getAbsoluteFile().getParentFile().getParentFile(), "weather-stations.xml")
                : new File("stubs/mollier-service/weather-stations.xml");
        MollierServiceStub stub = new MollierServiceStub(port, dataFile);
        stub.start();
        System.out.println("Mollier webservice stand-in serving " + stub.getBaseUrl());
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Routes */

    private synchronized void handle(HttpExchange exchange) throws IOException {
        String method = exchange.getRequestMethod();
        String path = exchange.getRequestURI().getPath().substring(BASE_PATH.length());
        String[] parts = path.split("/");
        int status;
        String body = null;
        String contentType = "application/xml;charset=UTF-8";
        try {
            Reply reply;
            if (path.equals("login")) {
                reply = method.equals("GET") ? login(exchange) : new Reply(405);
            } else if (path.equals("user/register/0")) {
                reply = method.equals("PUT") ? register(exchange) : new Reply(405);
            } else if (parts.length == 2 && parts[0].equals("user")) {
                reply = user(exchange, method, parts[1]);
            } else if (path.equals("diagrams")) {
                reply = method.equals("GET") ? diagramList(exchange) : new Reply(405);
            } else if (parts.length == 2 && parts[0].equals("diagram")) {
                reply = diagram(exchange, method, parts[1]);
            } else if (path.equals("weathers")) {
                reply = method.equals("GET") ? weatherList() : new Reply(405);
            } else if (parts.length == 2 && parts[0].equals("weather")) {
                reply = method.equals("GET") ? weather(exchange, parts[1]) : new Reply(405);
            } else if (parts.length == 2 && parts[0].equals("confirm")) {
                reply = method.equals("GET") ? confirm(parts[1]) : new Reply(405);
                contentType = "text/html;charset=UTF-8";
            } else {
                reply = new Reply(404);
            }
            status = reply.status;
            body = reply.body;
        } catch (Exception e) {
            e.printStackTrace();
            status = 500;
        }
        System.out.println("MollierServiceStub: " + method + " " + path + " -> " + status);

        if (body == null) {
            exchange.sendResponseHeaders(status, -1);
        } else {
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            exchange.getResponseHeaders().set("Content-Type", contentType);
            exchange.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(bytes);
            }
        }
        exchange.close();
    }

    /** 200 with the user; 404 for an unknown login, 403 for a wrong password (both: NoUserItemFound). */
    private Reply login(HttpExchange exchange) {
        Map<String, String> user = userByName(exchange.getRequestHeaders().getFirst("login"));
        if (user == null) {
            return new Reply(404);
        }
        if (!user.get("password").equals(exchange.getRequestHeaders().getFirst("password"))) {
            return new Reply(403);
        }
        return new Reply(userXml(user));
    }

    /** 200 with the new, unconfirmed user and its id; 409 when the name is taken (UserAlreadyExists). */
    private Reply register(HttpExchange exchange) throws IOException {
        Element sent = readXml(exchange);
        if (sent == null || isEmpty(text(sent, "userName")) || isEmpty(text(sent, "password"))) {
            return new Reply(400);
        }
        if (userByName(text(sent, "userName")) != null) {
            return new Reply(409);
        }
        Map<String, String> user = new HashMap<>();
        for (String field : USER_FIELDS) {
            user.put(field, text(sent, field));
        }
        user.put("userId", String.valueOf(++lastUserId));
        user.put("isConfirmed", "0");
        users.put(user.get("userId"), user);
        System.out.println("MollierServiceStub: confirmation link for " + user.get("userName") + ": "
                + getConfirmationUrl(user.get("userId")));
        return new Reply(userXml(user));
    }

    /** GET/PUT user/{id}: 401 without valid login or for another user's id, 404 for an unknown id. */
    private Reply user(HttpExchange exchange, String method, String userId) throws IOException {
        Map<String, String> login = authenticate(exchange);
        if (login == null) {
            return new Reply(401);
        }
        Map<String, String> user = users.get(userId);
        if (user == null) {
            return new Reply(404);
        }
        if (user != login) {
            return new Reply(401);
        }
        if (method.equals("PUT")) {
            Element sent = readXml(exchange);
            if (sent == null) {
                return new Reply(400);
            }
            // The id, the name (the e-mail), the password and the confirmation stay as they are.
            for (String field : USER_CHANGEABLE_FIELDS) {
                user.put(field, text(sent, field));
            }
        } else if (!method.equals("GET")) {
            return new Reply(405);
        }
        return new Reply(userXml(user));
    }

    /**
     * 200 with all diagrams of the user, 204 when there is none (the app reads an empty
     * <diagrams/> as a null list, but takes any other code but 401/403/404 as an empty list);
     * 401 without valid login, 403 while unconfirmed.
     */
    private Reply diagramList(HttpExchange exchange) {
        Map<String, String> login = authenticate(exchange);
        if (login == null) {
            return new Reply(401);
        }
        if (!"1".equals(login.get("isConfirmed"))) {
            return new Reply(403);
        }
        StringBuilder xml = new StringBuilder("<diagrams>\n");
        boolean any = false;
        for (Map.Entry<String, Element> diagram : diagrams.entrySet()) {
            if (diagramOwners.get(diagram.getKey()).equals(login.get("userId"))) {
                diagramXml(xml, "  ", diagram.getKey(), diagram.getValue());
                any = true;
            }
        }
        return any ? new Reply(xml.append("</diagrams>\n").toString()) : new Reply(204);
    }

    /**
     * GET/PUT/DELETE diagram/{id}. PUT with id "0" adds the diagram under a new id; GET and PUT
     * answer 200 with the diagram, DELETE 204. 401 without valid login, 403 while unconfirmed or
     * for another user's diagram, 404 for an unknown id.
     */
    private Reply diagram(HttpExchange exchange, String method, String diagramId) throws IOException {
        Map<String, String> login = authenticate(exchange);
        if (login == null) {
            return new Reply(401);
        }
        if (!"1".equals(login.get("isConfirmed"))) {
            return new Reply(403);
        }
        if (!(method.equals("PUT") && diagramId.equals("0"))) {
            if (!diagrams.containsKey(diagramId)) {
                return new Reply(404);
            }
            if (!diagramOwners.get(diagramId).equals(login.get("userId"))) {
                return new Reply(403);
            }
        }
        switch (method) {
            case "GET":
                break;
            case "PUT":
                Element sent = readXml(exchange);
                if (sent == null) {
                    return new Reply(400);
                }
                if (diagramId.equals("0")) {
                    diagramId = String.valueOf(++lastDiagramId);
                }
                diagrams.put(diagramId, sent);
                diagramOwners.put(diagramId, login.get("userId"));
                break;
            case "DELETE":
                diagrams.remove(diagramId);
                diagramOwners.remove(diagramId);
                return new Reply(204);
            default:
                return new Reply(405);
        }
        StringBuilder xml = new StringBuilder();
        diagramXml(xml, "", diagramId, diagrams.get(diagramId));
        return new Reply(xml.toString());
    }

    /** 200 with every station, and the entries of the default station only; no login needed. */
    private Reply weatherList() {
        StringBuilder xml = new StringBuilder("<weathers>\n");
        for (Element weather : weathers) {
            weatherXml(xml, "  ", weather, "1".equals(weather.getAttribute("isDefault")));
        }
        return new Reply(xml.append("</weathers>\n").toString());
    }

    /** 200 with one station and its entries; 401 without valid login or while unconfirmed, 404 for an unknown id. */
    private Reply weather(HttpExchange exchange, String weatherId) {
        Map<String, String> login = authenticate(exchange);
        if (login == null || !"1".equals(login.get("isConfirmed"))) {
            return new Reply(401);
        }
        for (Element weather : weathers) {
            if (weather.getAttribute("weatherID").equals(weatherId)) {
                StringBuilder xml = new StringBuilder();
                weatherXml(xml, "", weather, true);
                return new Reply(xml.toString());
            }
        }
        return new Reply(404);
    }

    /** The link of the confirmation e-mail: 200 and the user is confirmed; 404 for an unknown id. */
    private Reply confirm(String userId) {
        Map<String, String> user = users.get(userId);
        if (user == null) {
            return new Reply(404);
        }
        user.put("isConfirmed", "1");
        return new Reply("<html><body>Die Registrierung von " + escape(user.get("userName")) + " ist best\u00e4tigt.</body></html>\n");
    }

    /* ------------------------------------------------------------------------------------------ */
    /* XML */

    private String userXml(Map<String, String> user) {
        StringBuilder xml = new StringBuilder("<user>\n");
        for (String field : USER_FIELDS) {
            field(xml, "  ", field, user.get(field));
        }
        return xml.append("</user>\n").toString();
    }

    /**
     * Writes a stored diagram with the fields the app's readers know, leaving out what the app
     * sends only for itself (class and reference attributes, render data, back references).
     * The air flow list is always written, since the sync reads its size.
     */
    private void diagramXml(StringBuilder xml, String indent, String diagramId, Element diagram) {
        String inner = indent + "  ";
        xml.append(indent).append("<diagram>\n");
        field(xml, inner, "diagramID", diagramId);
        field(xml, inner, "userID", diagramOwners.get(diagramId));
        fields(xml, inner, diagram, DIAGRAM_FIELDS);
        xml.append(inner).append("<airFlows>\n");
        for (Element airFlow : children(child(diagram, "airFlows"))) {
            xml.append(inner).append("  <airFlow>\n");
            fields(xml, inner + "    ", airFlow, AIR_FLOW_FIELDS);
            xml.append(inner).append("    <airTransitions>\n");
            for (Element airTransition : children(child(airFlow, "airTransitions"))) {
                xml.append(inner).append("      <airTransition>\n");
                fields(xml, inner + "        ", airTransition, AIR_TRANSITION_FIELDS);
                xml.append(inner).append("      </airTransition>\n");
            }
            xml.append(inner).append("    </airTransitions>\n");
            xml.append(inner).append("  </airFlow>\n");
        }
        xml.append(inner).append("</airFlows>\n");
        if (child(diagram, "wellnessArea") != null) {
            xml.append(inner).append("<wellnessArea>\n");
            fields(xml, inner + "  ", child(diagram, "wellnessArea"), WELLNESS_AREA_FIELDS);
            xml.append(inner).append("</wellnessArea>\n");
        }
        if (child(diagram, "graphConfiguration") != null) {
            xml.append(inner).append("<graphConfiguration>\n");
            fields(xml, inner + "  ", child(diagram, "graphConfiguration"), GRAPH_CONFIGURATION_FIELDS);
            xml.append(inner).append("</graphConfiguration>\n");
        }
        xml.append(indent).append("</diagram>\n");
    }

    private static void weatherXml(StringBuilder xml, String indent, Element weather, boolean withEntries) {
        String inner = indent + "  ";
        xml.append(indent).append("<weather>\n");
        for (String field : WEATHER_FIELDS) {
            field(xml, inner, field, weather.hasAttribute(field) ? weather.getAttribute(field) : null);
        }
        // Written even when empty: the app counts the entries of every station in the list.
        xml.append(inner).append("<entries>\n");
        for (Element entry : withEntries ? children(weather) : List.<Element>of()) {
            xml.append(inner).append("  <entry><t>").append(escape(entry.getAttribute("t")))
                    .append("</t><phi>").append(escape(entry.getAttribute("phi"))).append("</phi></entry>\n");
        }
        xml.append(inner).append("</entries>\n");
        xml.append(indent).append("</weather>\n");
    }

    private static void fields(StringBuilder xml, String indent, Element from, String[] names) {
        for (String name : names) {
            field(xml, indent, name, text(from, name));
        }
    }

    private static void field(StringBuilder xml, String indent, String name, String value) {
        if (value != null) {
            xml.append(indent).append('<').append(name).append('>').append(escape(value)).append("</").append(name).append(">\n");
        }
    }

    private static String escape(String text) {
        return text.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    /** The request's XML root element, or null when the body is no XML. */
    private static Element readXml(HttpExchange exchange) throws IOException {
        byte[] body = exchange.getRequestBody().readAllBytes();
        try {
            DocumentBuilder builder = DocumentBuilderFactory.newInstance().newDocumentBuilder();
            builder.setErrorHandler(new DefaultHandler());
            return builder.parse(new ByteArrayInputStream(body)).getDocumentElement();
        } catch (Exception e) {
            return null;
        }
    }

    private static Element child(Element parent, String name) {
        for (Element child : children(parent)) {
            if (child.getTagName().equals(name)) {
                return child;
            }
        }
        return null;
    }

    private static List<Element> children(Element parent) {
        List<Element> children = new ArrayList<>();
        if (parent != null) {
            for (Node node = parent.getFirstChild(); node != null; node = node.getNextSibling()) {
                if (node instanceof Element) {
                    children.add((Element) node);
                }
            }
        }
        return children;
    }

    private static String text(Element parent, String name) {
        Element child = child(parent, name);
        return child == null ? null : child.getTextContent();
    }

    private static boolean isEmpty(String text) {
        return text == null || text.isEmpty();
    }

    /* ------------------------------------------------------------------------------------------ */
    /* Users */

    private Map<String, String> userByName(String userName) {
        for (Map<String, String> user : users.values()) {
            if (user.get("userName").equals(userName)) {
                return user;
            }
        }
        return null;
    }

    /** The user the "login" and "password" headers name, or null. */
    private Map<String, String> authenticate(HttpExchange exchange) {
        Map<String, String> user = userByName(exchange.getRequestHeaders().getFirst("login"));
        return user != null && user.get("password").equals(exchange.getRequestHeaders().getFirst("password")) ? user : null;
    }

    private static final class Reply {
        final int status;
        final String body;

        Reply(int status) {
            this.status = status;
            this.body = null;
        }

        Reply(String xml) {
            this.status = 200;
            this.body = xml;
        }
    }
}
