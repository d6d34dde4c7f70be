/*
 * Stand-in for the app's server, which can't be had here: a small working replacement on the
 * JDK's HTTP server, run with no build step as
 *     java stubs/server/EmsServer.java [data file] [reports file]
 * It listens on 127.0.0.1, ports 9000 (settings and incidents), 9001 (the notifications port its
 * settings give), 9002 (reports) and 9004 (radio), and answers by the request header, whatever the
 * port. Cities, incidents and stations come from the data file (stubs/server/ems-data.tsv by
 * default); each device's alerts, silence and last city viewed are kept per deviceID while it
 * runs; reports are appended, with their deviceID, to the reports file (reports.log by default).
 */

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.nio.file.StandardOpenOption;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Executors;

public class EmsServer implements HttpHandler {

    static final int[] PORTS = {9000, 9001, 9002, 9004};
    static final String NOTIFICATIONS_PORT = "9001";

    static class City {
        String[] fields;
        List<String> incidents = new ArrayList<>();
        List<String> stations = new ArrayList<>();
    }

    static class Device {
        String lastCity;
        String silence = "f";
        Map<String, String> alerts = new HashMap<>();
    }

    private final Map<String, City> cities = new LinkedHashMap<>();
    private final Map<String, Device> devices = new HashMap<>();
    private final Path reports;

    EmsServer(Path data, Path reports) throws IOException {
        this.reports = reports;
        for (String line : Files.readAllLines(data, StandardCharsets.UTF_8)) {
            if (line.isEmpty() || line.startsWith("#")) continue;
            String[] f = line.split("\t");
            if (f[0].equals("city")) {
                City city = new City();
                city.fields = f;
                cities.put(f[1], city);
            } else if (f[0].equals("incident")) {
                String place = object("ts", f[2], "ia", f[3], "in", f[4], "la", f[5], "lc", f[6]);
                cities.get(f[1]).incidents.add(place.substring(0, place.length() - 1)
                        + ",\"lcc\":[" + Double.parseDouble(f[7]) + "," + Double.parseDouble(f[8]) + "],"
                        + object("ty", f[9], "tt", f[10], "r", f[11]).substring(1));
            } else if (f[0].equals("station")) {
                cities.get(f[1]).stations.add(object("c", f[1], "ty", f[2], "tt", f[3], "u", f[4]));
            }
        }
    }

    public static void main(String[] args) throws IOException {
        EmsServer server = new EmsServer(Paths.get(args.length > 0 ? args[0] : "stubs/server/ems-data.tsv"),
                Paths.get(args.length > 1 ? args[1] : "reports.log"));
        for (int port : PORTS) {
            HttpServer http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            http.createContext("/", server);
            http.setExecutor(Executors.newCachedThreadPool());
            http.start();
        }
        System.out.println("EMS server stand-in on 127.0.0.1, ports 9000 9001 9002 9004");
    }

    @Override
    public void handle(HttpExchange exchange) throws IOException {
        Headers headers = exchange.getRequestHeaders();
        String request = String.valueOf(headers.getFirst("request"));
        String deviceID = headers.getFirst("deviceID");
        int status = 200;
        String answer;
        synchronized (this) {
            if (deviceID == null || !"1.0".equals(headers.getFirst("version"))) {
                status = 400;
                answer = "a request needs the headers version 1.0 and deviceID";
            } else if (request.equals("menu")) {
                answer = settings(deviceID);
            } else if (request.equals("cityIncidents")) {
                City city = cities.get(headers.getFirst("cityID"));
                if (city != null) device(deviceID).lastCity = headers.getFirst("cityID");
                answer = array(city == null ? new ArrayList<String>() : city.incidents);
            } else if (request.equals("getRadioL")) {
                City city = cities.get(headers.getFirst("cityID"));
                answer = array(city == null ? new ArrayList<String>() : city.stations);
            } else if (request.equals("city-notification") && cities.containsKey(headers.getFirst("Name"))
                    && isFlag(headers.getFirst("notifications"))) {
                device(deviceID).alerts.put(headers.getFirst("Name"), headers.getFirst("notifications"));
                answer = settings(deviceID);
            } else if (request.equals("silence-notification") && isFlag(headers.getFirst("v"))) {
                device(deviceID).silence = headers.getFirst("v");
                answer = settings(deviceID);
            } else if (request.equals("general") && headers.getFirst("message") != null) {
                String report = deviceID + "\t" + headers.getFirst("message") + "\n";
                Files.write(reports, report.getBytes(StandardCharsets.UTF_8),
                        StandardOpenOption.CREATE, StandardOpenOption.APPEND);
                System.out.print("report from " + report);
                answer = object("received", "t");
            } else {
                status = 400;
                answer = "unknown request or missing headers: " + request;
            }
        }
        byte[] body = (answer + "\n").getBytes(StandardCharsets.UTF_8);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }

    private Device device(String deviceID) {
        Device device = devices.get(deviceID);
        if (device == null) {
            device = new Device();
            device.lastCity = cities.keySet().iterator().next();
            devices.put(deviceID, device);
        }
        return device;
    }

    private String settings(String deviceID) {
        Device device = device(deviceID);
        List<String> options = new ArrayList<>();
        for (City city : cities.values()) {
            String[] f = city.fields;
            options.add(object("ti", f[2], "ur", f[5], "si", f[1],
                    "ne", device.alerts.containsKey(f[1]) ? device.alerts.get(f[1]) : "f",
                    "la", f[3], "lo", f[4], "pn", "9000", "so", f[6]));
        }
        String user = object("lastCityViewed", device.lastCity, "userID", deviceID, "silence", device.silence,
                "bannedStatus", "good", "blockedReportingStatus", "good", "notificationsPort", NOTIFICATIONS_PORT);
        return user.substring(0, user.length() - 1)
                + ",\"menuCount\":" + options.size() + ",\"options\":" + array(options) + "}";
    }

    private static boolean isFlag(String value) {
        return "t".equals(value) || "f".equals(value);
    }

    //a JSON object of string values from name, value pairs
    private static String object(String... pairs) {
        StringBuilder json = new StringBuilder("{");
        for (int i = 0; i < pairs.length; i += 2) {
            if (i > 0) json.append(',');
            json.append(quote(pairs[i])).append(':').append(quote(pairs[i + 1]));
        }
        return json.append('}').toString();
    }

    private static String array(List<String> items) {
        return "[" + String.join(",", items) + "]";
    }

    private static String quote(String value) {
        StringBuilder json = new StringBuilder("\"");
        for (char c : value.toCharArray()) {
            if (c == '"' || c == '\\') json.append('\\').append(c);
            else if (c < 0x20) json.append(String.format("\\u%04x", (int) c));
            else json.append(c);
        }
        return json.append('"').toString();
    }
}
