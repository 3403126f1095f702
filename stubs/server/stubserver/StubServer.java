package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Base64;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Stub server: a small working stand-in for the two servers the app talks to, which cannot be
 * reached here. It answers the app server's calls (http://app-server.example:8888/TSAmbulanceAesthetic/...,
 * its pictures under userimages/ included) and the GPS tracking server's day start and end calls
 * (http://gps.tracking.example/api/...). The app reaches it through the JVM proxy setting
 * (http.proxyHost=127.0.0.1, http.proxyPort=its port), so each request line carries the absolute
 * URL and the path routes it. State is kept in memory, seeded from fleet.txt; every answer is
 * computed from that state and the request.
 *
 * Run alone from the project's root: java stubs/server/stubserver/StubServer.java [port] [seed file]
 */
public class StubServer {
    static final DateTimeFormatter TIME = DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss");
    /** The highest odometer a fill may give is the last fill's odometer plus this many km. */
    static final int MAX_KM_BETWEEN_FILLS = 3000;

    static class Vehicle {
        String number, project, districtId, bunkId, petroCard, password;
        double tank, minPrice, maxPrice, benchmark;
        long odometer;
        int id;
        final List<FuelFill> fills = new ArrayList<>();
        final List<Reading> daily = new ArrayList<>();
        final List<Reading> gps = new ArrayList<>();

        /** The odometer of the newest fill, or the one the vehicle was registered with. */
        long lastFillOdo() {
            return fills.isEmpty() ? odometer : fills.get(fills.size() - 1).odo;
        }
    }

    record FuelFill(int id, LocalDateTime date, long odo, String paymode, String bunkId, double qty,
                    double price, double amount, String billNo, double kmpl) {
    }

    record Reading(LocalDateTime time, long odo, String image) {
    }

    final Map<String, String> districts = new LinkedHashMap<>();
    final Map<String, String[]> bunks = new LinkedHashMap<>(); // id -> {district id, name}
    final Map<String, Vehicle> vehicles = new LinkedHashMap<>();
    final Map<String, String[]> staff = new HashMap<>(); // id -> {type, name}
    final Map<String, byte[]> images = new HashMap<>();
    final List<Map<String, String>> errors = new ArrayList<>();
    int nextFillId = 1001;
    private HttpServer server;

    public StubServer(Path seed) throws IOException {
        for (String line : Files.readAllLines(seed, StandardCharsets.UTF_8)) {
            if (line.isBlank() || line.startsWith("#")) {
                continue;
            }
            String[] f = line.split("\\|");
            switch (f[0]) {
                case "district" -> districts.put(f[1], f[2]);
                case "bunk" -> bunks.put(f[1], new String[]{f[2], f[3]});
                case "staff" -> staff.put(f[1], new String[]{f[2], f[3]});
                case "vehicle" -> {
                    Vehicle v = new Vehicle();
                    v.number = f[1];
                    v.project = f[2];
                    v.districtId = f[3];
                    v.bunkId = f[4];
                    v.tank = Double.parseDouble(f[5]);
                    v.minPrice = Double.parseDouble(f[6]);
                    v.maxPrice = Double.parseDouble(f[7]);
                    v.odometer = Long.parseLong(f[8]);
                    v.petroCard = f[9];
                    v.password = f[10];
                    v.benchmark = Double.parseDouble(f[11]);
                    v.id = vehicles.size() + 1;
                    vehicles.put(v.number, v);
                }
                case "fuel" -> {
                    double qty = Double.parseDouble(f[6]), price = Double.parseDouble(f[7]);
                    addFill(vehicles.get(f[1]), LocalDateTime.parse(f[2], TIME), Long.parseLong(f[3]), f[4], f[5],
                            qty, price, qty * price, f[8]);
                }
                default -> throw new IOException("Unknown record: " + line);
            }
        }
    }

    public static void main(String[] args) throws IOException {
        StubServer stub = new StubServer(Path.of(args.length > 1 ? args[1] : "stubs/server/fleet.txt"));
        int port = stub.start(args.length > 0 ? Integer.parseInt(args[0]) : 8888);
        System.out.println("Stub server listening on 127.0.0.1:" + port);
    }

    /** Listens on the loopback address; port 0 takes a free one. Returns the port. */
    public int start(int port) throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        server.createContext("/", this::handle);
        server.start();
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        String path = ex.getRequestURI().getPath();
        Map<String, String> p = form(ex.getRequestURI().getRawQuery());
        p.putAll(form(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8)));
        String name = path.substring(path.lastIndexOf('/') + 1);
        byte[] body;
        String type = "application/json; charset=utf-8";
        int code = 200;
        if (path.startsWith("/api/")) {
            body = gps(name, p).getBytes(StandardCharsets.UTF_8);
            type = "text/plain; charset=utf-8";
        } else if (path.startsWith("/TSAmbulanceAesthetic/userimages/") && images.containsKey(name)) {
            body = images.get(name);
            type = "image/png";
        } else {
            Map<String, Object> answer = switch (name) {
                case "ChangePassword" -> changePassword(p);
                case "GetOdoDetails" -> odoDetails(p, ex.getRequestHeaders().getFirst("Host"));
                case "SaveOdometer102" -> saveOdometer(p);
                case "GetFuelEntryDetails" -> fuelDetails(p);
                case "GetBunkNames" -> bunkNames(p);
                case "GetName" -> staffName(p);
                case "SaveFuelEntry" -> saveFuelEntry(p);
                case "SaveError" -> saveError(p);
                default -> null;
            };
            code = answer == null ? 404 : 200;
            body = (answer == null ? "Not found" : json(answer)).getBytes(StandardCharsets.UTF_8);
        }
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, body.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(body);
        }
    }

    Map<String, Object> changePassword(Map<String, String> p) {
        Vehicle v = vehicles.get(p.get("user_name"));
        if (v == null) {
            return map("error_code", "1", "error_info", "User " + p.get("user_name") + " not found");
        }
        if (!v.password.equals(p.get("old_pwd"))) {
            return map("error_code", "2", "error_info", "Old password is incorrect");
        }
        v.password = p.get("new_pwd");
        return map("error_code", "0", "error_info", "Password changed");
    }

    Map<String, Object> odoDetails(Map<String, String> p, String host) {
        Vehicle v = vehicles.get(p.get("vehicleNo"));
        if (v == null) {
            return map("status", "3", "id", "0", "errorMessage", "Vehicle " + p.get("vehicleNo") + " not found");
        }
        List<Reading> today = today(v);
        Map<String, Object> m = map("status", String.valueOf(today.size()), "id", String.valueOf(today.size() + 1),
                "errorMessage", today.size() == 2 ? "Start and end readings are recorded today" : "");
        String imageUrl = "http://" + host + "/TSAmbulanceAesthetic/userimages/";
        String[] keys = {"start", "end"};
        for (int i = 0; i < today.size(); i++) {
            Reading r = today.get(i);
            m.put(keys[i] + "Odo", String.valueOf(r.odo()));
            m.put(keys[i] + "OdoTime", r.time().format(TIME));
            m.put(keys[i] + "OdoImage", imageUrl + r.image());
        }
        return m;
    }

    Map<String, Object> saveOdometer(Map<String, String> p) {
        LocalDateTime now = LocalDateTime.now();
        Map<String, Object> m = map("errorCode", "2", "current_time", now.format(TIME));
        Vehicle v = vehicles.get(p.get("vehicleNo"));
        Long odo = parseLong(p.get("odo"));
        if (v == null) {
            m.put("errorCode", "1");
            m.put("errorMessage", "Vehicle " + p.get("vehicleNo") + " not found");
        } else if (today(v).size() == 2) {
            m.put("errorMessage", "Start and end readings are already recorded today");
        } else if (odo == null) {
            m.put("errorMessage", "Odometer reading must be a whole number");
        } else if (!v.daily.isEmpty() && odo < v.daily.get(v.daily.size() - 1).odo()) {
            m.put("errorMessage", "Odometer reading " + odo + " is below the last reading "
                    + v.daily.get(v.daily.size() - 1).odo());
        } else {
            String type = today(v).isEmpty() ? "start" : "end";
            String image = "odo_" + v.number + "_" + now.toLocalDate() + "_" + type + ".png";
            images.put(image, Base64.getMimeDecoder().decode(p.getOrDefault("odoImage", "")));
            v.daily.add(new Reading(now, odo, image));
            m.put("errorCode", "0");
            m.put("errorMessage", "Day " + type + " odometer " + odo + " saved");
        }
        return m;
    }

    /** The GPS tracking server: api/TS{project}/SaveTS{project}Day{Start|End}ODODetails. */
    String gps(String name, Map<String, String> p) {
        Vehicle v = vehicles.get(p.get("VehilceNo"));
        boolean start = name.contains("DayStart");
        String project = name.replaceAll("^SaveTS(\\d+)Day.*$", "$1");
        if (v == null || !v.project.equals(project)) {
            return "Vehicle " + p.get("VehilceNo") + " is not tracked in TS" + project;
        }
        String time = p.get(start ? "StartTime" : "EndTime");
        Long odo = parseLong(p.get(start ? "DayStartODO" : "EndODO"));
        if (odo == null || time == null) {
            return "Odometer and time are required";
        }
        v.gps.add(new Reading(LocalDateTime.parse(time, TIME), odo, null));
        return "Day " + (start ? "start" : "end") + " ODO " + odo + " of " + v.number + " received";
    }

    Map<String, Object> fuelDetails(Map<String, String> p) {
        Vehicle v = vehicle(p);
        if (v == null) {
            return map("Status", "2", "Message", "Vehicle " + p.get("vehicleNumber") + " not found");
        }
        List<Object> districtList = new ArrayList<>();
        districts.forEach((id, n) -> districtList.add(map("districtid", id, "districtname", n)));
        List<Object> past = new ArrayList<>();
        for (int i = v.fills.size() - 1; i >= 0; i--) {
            FuelFill f = v.fills.get(i);
            past.add(map("fuelentryid", String.valueOf(f.id()), "entrydate", f.date().format(TIME),
                    "kmpl", decimal(f.kmpl()), "odo", String.valueOf(f.odo()),
                    "paymode", f.paymode().equals("1") ? "Card" : "Cash", "bunk", bunks.get(f.bunkId())[1],
                    "Qty", decimal(f.qty()), "price", decimal(f.price()), "amount", decimal(f.amount())));
        }
        long last = v.lastFillOdo();
        // GPS kilometres: the farthest GPS reading since the last fill, less that fill's odometer.
        LocalDateTime since = v.fills.isEmpty() ? LocalDateTime.MIN : v.fills.get(v.fills.size() - 1).date();
        long gpsKm = v.gps.stream().filter(r -> r.time().isAfter(since))
                .mapToLong(r -> Math.max(0, r.odo() - last)).max().orElse(0);
        return map("Status", "1", "Message", "", "Districts", districtList, "pastentries", past.isEmpty() ? null : past,
                "current_time", LocalDateTime.now().format(TIME), "minodo", String.valueOf(last + 1),
                "maxodo", String.valueOf(last + MAX_KM_BETWEEN_FILLS), "vehicleid", String.valueOf(v.id),
                "bunkname", bunks.get(v.bunkId)[1], "petrocardnum", v.petroCard, "tankcapacity", decimal(v.tank),
                "previousodo", String.valueOf(last), "minprice", decimal(v.minPrice), "maxprice", decimal(v.maxPrice),
                "vehicleDistrict", v.districtId, "GPSKMS", String.valueOf(gpsKm), "ExpFuel", decimal(gpsKm / v.benchmark));
    }

    Map<String, Object> bunkNames(Map<String, String> p) {
        String district = p.getOrDefault("districtid", "");
        if (!district.equals("0") && !districts.containsKey(district)) {
            return map("Status", "2", "Message", "District " + district + " not found");
        }
        List<Object> list = new ArrayList<>();
        bunks.forEach((id, b) -> {
            if (district.equals("0") || b[0].equals(district)) {
                list.add(map("bunkid", id, "bunkname", b[1]));
            }
        });
        return map("Status", "1", "bunkDetails", list);
    }

    Map<String, Object> staffName(Map<String, String> p) {
        String[] s = staff.get(p.getOrDefault("id", ""));
        if (s == null) {
            return map("errorCode", "1", "errorMessage", "No staff member has the id " + p.get("id"));
        }
        return map("errorCode", "0", "Type", s[0], "name", s[1]);
    }

    Map<String, Object> saveFuelEntry(Map<String, String> p) {
        Vehicle v = vehicle(p);
        if (v == null) {
            return map("Status", "2", "Message", "Vehicle " + p.get("vehicleNumber") + " not found");
        }
        Long odo = parseLong(p.get("Odo"));
        double qty = parseDouble(p.get("Qty")), price = parseDouble(p.get("unitPrice"));
        long last = v.lastFillOdo();
        LocalDateTime date;
        try {
            date = LocalDateTime.parse(p.getOrDefault("FeDate", ""), TIME);
        } catch (RuntimeException e) {
            return map("Status", "2", "Message", "Fuel entry date must be yyyy-MM-dd HH:mm:ss");
        }
        String problem = null;
        if (odo == null || odo <= last || odo > last + MAX_KM_BETWEEN_FILLS) {
            problem = "Odometer must be from " + (last + 1) + " to " + (last + MAX_KM_BETWEEN_FILLS);
        } else if (date.isAfter(LocalDateTime.now())) {
            problem = "Fuel entry date is in the future";
        } else if (vehicles.values().stream().anyMatch(o -> o.fills.stream().anyMatch(f -> f.billNo().equals(p.get("Billno"))))) {
            problem = "Bill number " + p.get("Billno") + " is already used";
        } else if (!bunks.containsKey(p.get("bunkId"))) {
            problem = "Bunk " + p.get("bunkId") + " not found";
        } else if (!(qty > 0 && qty <= v.tank)) {
            problem = "Quantity must be more than 0 and at most the tank capacity " + decimal(v.tank);
        } else if (!(price >= v.minPrice && price <= v.maxPrice)) {
            problem = "Unit price must be from " + decimal(v.minPrice) + " to " + decimal(v.maxPrice);
        }
        if (problem != null) {
            return map("Status", "2", "Message", problem);
        }
        FuelFill f = addFill(v, date, odo, p.get("Paymode"), p.get("bunkId"), qty, price, parseDouble(p.get("amount")),
                p.get("Billno"));
        images.put("bill_" + f.id() + ".png", Base64.getMimeDecoder().decode(p.getOrDefault("encodedImage", "")));
        return map("Status", "1", "fuelentryID", String.valueOf(f.id()), "kmpl", decimal(f.kmpl()),
                "benchMarkKmpl", decimal(v.benchmark), "Message", "Fuel entry saved");
    }

    Map<String, Object> saveError(Map<String, String> p) {
        Map<String, String> e = new HashMap<>(p);
        e.put("TxnId", String.valueOf(errors.size() + 1));
        errors.add(e);
        return map("Status", "1", "Message", "Error report saved", "TxnId", e.get("TxnId"));
    }

    FuelFill addFill(Vehicle v, LocalDateTime date, long odo, String paymode, String bunkId, double qty, double price,
                     double amount, String billNo) {
        FuelFill f = new FuelFill(nextFillId++, date, odo, paymode, bunkId, qty, price, amount, billNo,
                (odo - v.lastFillOdo()) / qty);
        v.fills.add(f);
        return f;
    }

    Vehicle vehicle(Map<String, String> p) {
        Vehicle v = vehicles.get(p.get("vehicleNumber"));
        return v != null && v.project.equals(p.get("project")) ? v : null;
    }

    List<Reading> today(Vehicle v) {
        return v.daily.stream().filter(r -> r.time().toLocalDate().equals(LocalDateTime.now().toLocalDate())).toList();
    }

    static Map<String, String> form(String s) {
        Map<String, String> m = new HashMap<>();
        if (s != null && !s.isEmpty()) {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                m.put(URLDecoder.decode(key, StandardCharsets.UTF_8),
                        eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
            }
        }
        return m;
    }

    static Long parseLong(String s) {
        try {
            return Long.parseLong(s.trim());
        } catch (RuntimeException e) {
            return null;
        }
    }

    static double parseDouble(String s) {
        try {
            return Double.parseDouble(s.trim());
        } catch (RuntimeException e) {
            return Double.NaN;
        }
    }

    static String decimal(double d) {
        return String.format(java.util.Locale.ROOT, "%.2f", d);
    }

    static Map<String, Object> map(Object... kv) {
        Map<String, Object> m = new LinkedHashMap<>();
        for (int i = 0; i < kv.length; i += 2) {
            m.put((String) kv[i], kv[i + 1]);
        }
        return m;
    }

    /** JSON text of strings, maps, lists and null, the only values these answers hold. */
    static String json(Object o) {
        if (o == null) {
            return "null";
        }
        if (o instanceof Map<?, ?> m) {
            List<String> parts = new ArrayList<>();
            m.forEach((k, v) -> parts.add(json(k) + ":" + json(v)));
            return "{" + String.join(",", parts) + "}";
        }
        if (o instanceof List<?> l) {
            return "[" + String.join(",", l.stream().map(StubServer::json).toList()) + "]";
        }
        StringBuilder sb = new StringBuilder("\"");
        for (char c : o.toString().toCharArray()) {
            if (c == '"' || c == '\\') {
                sb.append('\\').append(c);
            } else if (c < 0x20) {
                sb.append(String.format("\\u%04x", (int) c));
            } else {
                sb.append(c);
            }
        }
        return sb.append('"').toString();
    }
}
