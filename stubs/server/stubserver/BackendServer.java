// Stands in for the app's backend server (http(s)://app.example/dev1): sessions, objects in memory, the /ff/ext calls.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.codehaus.jackson.JsonNode;
import org.codehaus.jackson.JsonParser;
import org.codehaus.jackson.map.ObjectMapper;
import org.codehaus.jackson.node.ArrayNode;
import org.codehaus.jackson.node.BooleanNode;
import org.codehaus.jackson.node.ObjectNode;

public class BackendServer {
    private static final String BASE = "/dev1";
    private static final String RES = "/ff/resources/";
    private static final long DAY = 24L * 3600 * 1000;
    private static final Pattern QUERY = Pattern.compile("\\((\\w+) eq '(.*)'\\)");

    private final HttpServer server;
    private final ObjectMapper json = new ObjectMapper();
    private final Map<String, Map<String, ObjectNode>> store = new HashMap<String, Map<String, ObjectNode>>();
    private final Map<String, String> passwords = new HashMap<String, String>();
    private final Map<String, String> sessions = new HashMap<String, String>();
    private final Map<String, List<String>> notifIds = new HashMap<String, List<String>>();
    private final List<String> outbox = Collections.synchronizedList(new ArrayList<String>());
    private static final int TRIAL_DAYS = 30;

    /** Thrown to answer a request with an HTTP error. */
    private static class HttpError extends Exception {
        final int code;
        HttpError(int code, String message) { super(message); this.code = code; }
    }

    private BackendServer() throws IOException {
        json.configure(JsonParser.Feature.ALLOW_SINGLE_QUOTES, true);
        json.configure(JsonParser.Feature.ALLOW_UNQUOTED_FIELD_NAMES, true);
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext(BASE, exchange -> {
            try {
                respond(exchange, 200, handle(exchange));
            } catch (HttpError e) {
                respond(exchange, e.code, envelope(e.getMessage(), null));
            } catch (Exception e) {
                respond(exchange, 500, envelope(e.toString(), null));
            }
        });
        // The system's flat-rate tariff, which flat-rate trips reference by its fixed id; the driver sets the fare.
        ObjectNode flatRate = json.createObjectNode();
        flatRate.put("tariffName", "Flat rate");
        for (String zero : new String[] {"minDistance", "minFare", "ratePerUnit", "waitChargePerHr", "freeWaitTime", "nightChargesPercent"}) flatRate.put(zero, 0);
        create("Tariff", "system_flat_rate_tariff", flatRate, null);
    }

    public static BackendServer start() throws IOException {
        BackendServer backend = new BackendServer();
        backend.server.start();
        return backend;
    }

    public String uri() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + BASE;
    }

    public void stop() {
        server.stop(0);
    }

    /** Mails the server has sent (password resets, receipts), one "to: text" line each. */
    public List<String> outbox() {
        return outbox;
    }

    private synchronized ObjectNode handle(HttpExchange ex) throws Exception {
        String path = ex.getRequestURI().getPath().substring(BASE.length());
        String method = ex.getRequestMethod();
        Map<String, String> params = params(ex.getRequestURI().getQuery());
        JsonNode body = readBody(ex);
        if (path.equals("/ff/register")) return register((ObjectNode) body);
        if (path.equals("/ff/login")) return login(body.path("credential"));
        String user = sessionUser(ex);
        if (path.equals("/ff/logout")) {
            sessions.remove(ex.getRequestHeaders().getFirst("X-Ff-Auth-Session-Id"));
            return envelope("Logged out", null);
        }
        if (path.startsWith("/ff/ext/")) return extension(path.substring(8), params, body, user);
        if (user == null) throw new HttpError(401, "Not logged in");
        if (path.equals("/ff/MngNotif")) return manageNotificationId(body, user);
        if (!path.startsWith(RES)) throw new HttpError(404, "No such resource " + path);
        String[] parts = path.substring(RES.length()).split("/");
        String clazz = parts[0];
        if (method.equals("POST") && parts.length == 1) return objects("Created", Collections.singletonList(create(clazz, (ObjectNode) body, user)), false);
        if (method.equals("PUT") && parts.length == 2) return objects("Updated", Collections.singletonList(update(clazz, parts[1], (ObjectNode) body, user)), false);
        if (method.equals("DELETE") && parts.length == 2) {
            if (objectsOf(clazz).remove(parts[1]) == null) throw new HttpError(404, "No such object");
            return envelope("Deleted", null);
        }
        if (!method.equals("GET")) throw new HttpError(405, method + " not supported on " + path);
        List<ObjectNode> found = parts.length == 1 ? new ArrayList<ObjectNode>(objectsOf(clazz).values()) : select(clazz, parts[1]);
        if (parts.length == 2 && !parts[1].startsWith("(")) {
            if (found.isEmpty()) throw new HttpError(404, "No such object " + path);
            return objects("Found", found, false);
        }
        if (parts.length == 3 && parts[2].startsWith("BackReferences.")) found = backReferences(found, parts[2].substring(15));
        else if (parts.length > 2) throw new HttpError(404, "No such resource " + path);
        return objects("Found", page(found, params), true);
    }

    // ---- users and sessions

    private ObjectNode register(ObjectNode user) throws HttpError {
        String password = user.path("password").getTextValue();
        String userName = user.path("userName").getTextValue();
        if (userName == null || password == null) throw new HttpError(400, "userName and password are required");
        if (!select("FFUser", "(userName eq '" + userName + "')").isEmpty()) throw new HttpError(409, "User " + userName + " already exists");
        user.remove("password");
        user.remove("authDomain");
        ObjectNode created = create("FFUser", user, null);
        passwords.put(created.get("guid").getTextValue(), password);
        return loggedIn(created, "Registered");
    }

    private ObjectNode login(JsonNode credential) throws HttpError {
        List<ObjectNode> users = select("FFUser", "(userName eq '" + credential.path("userName").getTextValue() + "')");
        String password = credential.path("password").getTextValue();
        if (users.isEmpty() || password == null || !password.equals(passwords.get(users.get(0).get("guid").getTextValue()))) {
            throw new HttpError(401, "Bad user name or password");
        }
        return loggedIn(users.get(0), "Logged in");
    }

    private ObjectNode loggedIn(ObjectNode user, String message) {
        String sessionId = UUID.randomUUID().toString();
        sessions.put(sessionId, user.get("guid").getTextValue());
        ObjectNode result = json.createObjectNode();
        result.put("loggedInUser", user);
        result.putObject("authResult").putObject("session").put("sessionId", sessionId);
        return envelope(message, result);
    }

    /** The logged-in user's guid; null without session headers, 401 for headers of no live session. */
    private String sessionUser(HttpExchange ex) throws HttpError {
        String sessionId = ex.getRequestHeaders().getFirst("X-Ff-Auth-Session-Id");
        String userGuid = ex.getRequestHeaders().getFirst("X-Ff-Auth-User-Guid");
        if (sessionId == null && userGuid == null) return null;
        if (userGuid == null || !userGuid.equals(sessions.get(sessionId))) throw new HttpError(401, "Session expired");
        return userGuid;
    }

    private ObjectNode manageNotificationId(JsonNode request, String user) {
        List<String> ids = notifIds.computeIfAbsent(user, k -> new ArrayList<String>());
        String id = request.path("idValue").getTextValue();
        ids.remove(id);
        if ("ADD".equals(request.path("action").getTextValue())) ids.add(id);
        return envelope("Notification IDs: " + ids.size(), null);
    }

    // ---- objects

    private Map<String, ObjectNode> objectsOf(String clazz) {
        return store.computeIfAbsent(clazz, k -> new LinkedHashMap<String, ObjectNode>());
    }

    private ObjectNode create(String clazz, ObjectNode obj, String user) {
        return create(clazz, UUID.randomUUID().toString().replace("-", ""), obj, user);
    }

    private ObjectNode create(String clazz, String guid, ObjectNode obj, String user) {
        long now = System.currentTimeMillis();
        obj.put("clazz", clazz);
        obj.put("guid", guid);
        obj.put("ffUrl", RES + clazz + "/" + guid);
        obj.put("version", 1);
        obj.put("createdAt", now);
        obj.put("updatedAt", now);
        obj.put("createdBy", user == null ? guid : user);
        obj.put("updatedBy", user == null ? guid : user);
        if (!obj.has("ffRefs")) obj.putArray("ffRefs");
        objectsOf(clazz).put(guid, obj);
        return obj;
    }

    private ObjectNode update(String clazz, String guid, ObjectNode obj, String user) throws HttpError {
        ObjectNode old = objectsOf(clazz).get(guid);
        if (old == null) throw new HttpError(404, "No such object " + clazz + "/" + guid);
        for (String meta : new String[] {"clazz", "guid", "ffUrl", "createdAt", "createdBy"}) obj.put(meta, old.get(meta));
        obj.put("version", old.path("version").getIntValue() + 1);
        obj.put("updatedAt", System.currentTimeMillis());
        obj.put("updatedBy", user);
        if (!obj.has("ffRefs")) obj.putArray("ffRefs");
        objectsOf(clazz).put(guid, obj);
        return obj;
    }

    /** Objects of clazz by guid, or by a query "(field eq 'value')"; a reference field compares with the referenced guid. */
    private List<ObjectNode> select(String clazz, String selector) throws HttpError {
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        if (!selector.startsWith("(")) {
            ObjectNode obj = objectsOf(clazz).get(selector);
            if (obj != null) found.add(obj);
            return found;
        }
        Matcher m = QUERY.matcher(selector);
        if (!m.matches()) throw new HttpError(400, "Unsupported query " + selector);
        for (ObjectNode obj : objectsOf(clazz).values()) {
            JsonNode value = obj.get(m.group(1));
            String ref = refUrl(obj, m.group(1));
            String actual = value != null && !value.isNull() ? value.asText() : ref == null ? null : ref.substring(ref.lastIndexOf('/') + 1);
            if (m.group(2).equals(actual)) found.add(obj);
        }
        return found;
    }

    /** Objects of clazz that reference any of the targets. */
    private List<ObjectNode> backReferences(List<ObjectNode> targets, String clazz) {
        List<String> urls = new ArrayList<String>();
        for (ObjectNode target : targets) urls.add(target.get("ffUrl").getTextValue());
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode obj : objectsOf(clazz).values()) {
            for (JsonNode ref : obj.path("ffRefs")) {
                if (urls.contains(ref.path("url").getTextValue())) {
                    found.add(obj);
                    break;
                }
            }
        }
        return found;
    }

    /** Applies sort=<field>[ desc], start and count. */
    private List<ObjectNode> page(List<ObjectNode> found, Map<String, String> params) {
        String sort = params.get("sort");
        if (sort != null) {
            final String field = sort.trim().split("\\s+")[0];
            final int direction = sort.trim().endsWith(" desc") ? -1 : 1;
            Collections.sort(found, (a, b) -> {
                JsonNode x = a.path(field), y = b.path(field);
                int c = x.isNumber() && y.isNumber() ? Double.compare(x.getDoubleValue(), y.getDoubleValue()) : x.asText().compareTo(y.asText());
                return direction * c;
            });
        }
        int start = Math.min(found.size(), Integer.parseInt(params.getOrDefault("start", "0")));
        int end = params.containsKey("count") ? Math.min(found.size(), start + Integer.parseInt(params.get("count"))) : found.size();
        return new ArrayList<ObjectNode>(found.subList(start, end));
    }

    private String refUrl(JsonNode obj, String name) {
        for (JsonNode ref : obj.path("ffRefs")) {
            if (name.equals(ref.path("name").getTextValue())) return ref.path("url").getTextValue();
        }
        return null;
    }

    private ObjectNode byUrl(String url) {
        if (url == null || !url.startsWith(RES)) return null;
        String[] parts = url.substring(RES.length()).split("/");
        return parts.length == 2 ? objectsOf(parts[0]).get(parts[1]) : null;
    }

    private ObjectNode ref(JsonNode obj, String name) {
        return obj == null ? null : byUrl(refUrl(obj, name));
    }

    // ---- extensions

    private ObjectNode extension(String name, Map<String, String> params, JsonNode body, String user) throws HttpError {
        if (name.equals("forgotPassword")) {
            List<ObjectNode> users = select("FFUser", "(userName eq '" + body.path("userName").getTextValue() + "')");
            if (users.isEmpty()) throw new HttpError(404, "No such user");
            outbox.add(users.get(0).path("email").asText() + ": password reset for " + body.path("userName").getTextValue());
            return envelope("Password reset sent", status(1));
        }
        if (name.equals("getFaresForLocation")) {
            double distance = Double.parseDouble(params.get("distance"));
            ArrayNode fares = json.createArrayNode();
            for (ObjectNode tariff : tariffsFor(params.get("location"))) {
                ObjectNode owner = ref(ref(tariff, "account"), "owner");
                double fare = tariff.path("minFare").getDoubleValue()
                        + Math.max(0, distance - tariff.path("minDistance").getDoubleValue()) * tariff.path("ratePerUnit").getDoubleValue();
                ObjectNode details = fares.addObject();
                details.put("clazz", "FareDetails");
                details.put("tariffName", tariff.path("tariffName").getTextValue());
                details.put("fare", Math.round(fare * 100) / 100.0);
                details.put("companyName", owner == null ? null : owner.path("companyName").getTextValue());
                details.put("contactNumber", owner == null ? null : owner.path("contactNumber").getTextValue());
                details.put("updatedAt", tariff.get("updatedAt"));
                details.put("distanceUnit", tariff.path("distanceUnit").getTextValue());
                details.put("fareUnit", tariff.path("fareUnit").getTextValue());
            }
            return envelope("Fares", fares);
        }
        if (name.equals("areTariffsAvailable")) return envelope("Tariffs", BooleanNode.valueOf(!tariffsFor(params.get("location")).isEmpty()));
        if (user == null) throw new HttpError(401, "Not logged in");
        ObjectNode me = objectsOf("FFUser").get(user);
        List<ObjectNode> accounts = backReferences(Collections.singletonList(me), "Account");
        if (name.equals("createTrialAccount")) {
            if (!user.equals(params.get("uid"))) throw new HttpError(403, "A trial is only for the logged-in user");
            if (!accounts.isEmpty()) return objects("Existing account", accounts.subList(0, 1), false);
            ObjectNode account = json.createObjectNode();
            account.put("active", true);
            account.put("accountType", "trial");
            account.put("adSupported", true);
            account.put("maxUsers", 1);
            account.put("expiryDate", System.currentTimeMillis() + TRIAL_DAYS * DAY);
            ObjectNode owner = account.putArray("ffRefs").addObject();
            owner.put("name", "owner");
            owner.put("type", "FFO");
            owner.put("url", me.get("ffUrl").getTextValue());
            return objects("Trial account created", Collections.singletonList(create("Account", account, user)), false);
        }
        if (name.equals("clearDuplicateRegistrationIds")) {
            List<ObjectNode> users = select("FFUser", "(userName eq '" + params.get("uname") + "')");
            if (!users.isEmpty()) notifIds.remove(users.get(0).get("guid").getTextValue());
            return envelope("Registration IDs cleared", BooleanNode.valueOf(!users.isEmpty()));
        }
        if (name.equals("getRevenueStats") || name.equals("getAccountStats")) return envelope("Stats", stats(me, params.get("period")));
        if (name.equals("expireAccount")) {
            // Called when the device holds no store purchase: a "subs" account has lapsed, as has any account past its expiry day
            if (accounts.isEmpty()) throw new HttpError(404, "No account");
            ObjectNode account = accounts.get(0);
            Calendar tomorrow = Calendar.getInstance();
            tomorrow.set(Calendar.HOUR_OF_DAY, 0);
            tomorrow.set(Calendar.MINUTE, 0);
            tomorrow.set(Calendar.SECOND, 0);
            tomorrow.set(Calendar.MILLISECOND, 0);
            tomorrow.add(Calendar.DAY_OF_MONTH, 1);
            boolean subs = "subs".equals(account.path("lastTransaction").path("itemType").getTextValue());
            if (account.path("active").getBooleanValue() && (subs || account.path("expiryDate").getLongValue() < tomorrow.getTimeInMillis())) {
                account.put("active", false);
                account.put("version", account.path("version").getIntValue() + 1);
                account.put("updatedAt", System.currentTimeMillis());
            }
            return objects(account.path("active").getBooleanValue() ? "Account valid" : "Account expired", accounts.subList(0, 1), false);
        }
        if (name.equals("sendTripReceipt")) {
            String to = body.path("customerEmail").getTextValue();
            if (to == null || to.isEmpty()) return envelope("No customer email", status(0));
            outbox.add(to + ": receipt for trip " + body.path("guid").getTextValue() + ", total " + body.path("totalFare").asText());
            return envelope("Receipt sent", status(1));
        }
        if (name.equals("processPayment")) return envelope("Payment not taken", status(402));
        throw new HttpError(404, "No such extension " + name);
    }

    private List<ObjectNode> tariffsFor(String city) {
        List<ObjectNode> found = new ArrayList<ObjectNode>();
        for (ObjectNode tariff : objectsOf("Tariff").values()) {
            boolean inCity = city != null && city.equalsIgnoreCase(tariff.path("cityName").getTextValue());
            for (JsonNode name : tariff.path("cityNames")) inCity |= city != null && city.equalsIgnoreCase(name.getTextValue());
            if (inCity) found.add(tariff);
        }
        return found;
    }

    /** Distance, fare and revenue per day of the user's trips since the start of the period (day, week or month). */
    private ObjectNode stats(ObjectNode me, String period) throws HttpError {
        int days = "day".equals(period) ? 1 : "week".equals(period) ? 7 : "month".equals(period) ? 30 : -1;
        if (days < 0) throw new HttpError(400, "Unknown period " + period);
        Calendar from = Calendar.getInstance();
        from.set(Calendar.HOUR_OF_DAY, 0);
        from.set(Calendar.MINUTE, 0);
        from.set(Calendar.SECOND, 0);
        from.set(Calendar.MILLISECOND, 0);
        from.add(Calendar.DAY_OF_MONTH, 1 - days);
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");
        TreeMap<String, Double> revenue = new TreeMap<String, Double>();
        double distance = 0, fare = 0;
        for (ObjectNode trip : backReferences(Collections.singletonList(me), "Trip")) {
            long createdAt = trip.path("createdAt").getLongValue();
            if (!me.get("ffUrl").getTextValue().equals(refUrl(trip, "driver")) || createdAt < from.getTimeInMillis()) continue;
            distance += trip.path("distance").getDoubleValue();
            fare += trip.path("totalFare").getDoubleValue();
            String day = format.format(createdAt);
            revenue.put(day, revenue.getOrDefault(day, 0.0) + trip.path("totalFare").getDoubleValue());
        }
        ObjectNode metrics = json.createObjectNode();
        metrics.put("clazz", "MetricsDTO");
        metrics.put("distance", distance);
        metrics.put("fare", fare);
        ArrayNode perDay = metrics.putArray("revenueMetrics");
        for (Map.Entry<String, Double> e : revenue.entrySet()) {
            ObjectNode day = perDay.addObject();
            day.put("clazz", "RevenueMetricsDTO");
            day.put("formattedDate", e.getKey());
            day.put("revenue", e.getValue());
        }
        return metrics;
    }

    // ---- wire format

    private ObjectNode envelope(String message, JsonNode result) {
        ObjectNode envelope = json.createObjectNode();
        envelope.put("statusMessage", message);
        envelope.put("result", result);
        return envelope;
    }

    /** The objects as result (an array, or the single object), with the objects they reference. */
    private ObjectNode objects(String message, List<ObjectNode> found, boolean asArray) {
        ArrayNode result = json.createArrayNode();
        for (ObjectNode obj : found) result.add(obj);
        ObjectNode envelope = envelope(message, asArray ? result : found.get(0));
        List<ObjectNode> references = new ArrayList<ObjectNode>();
        for (ObjectNode obj : found) {
            for (JsonNode ref : obj.path("ffRefs")) {
                ObjectNode target = byUrl(ref.path("url").getTextValue());
                if (target != null && !found.contains(target) && !references.contains(target)) references.add(target);
            }
        }
        if (!references.isEmpty()) {
            ArrayNode array = envelope.putArray("references");
            for (ObjectNode obj : references) array.add(obj);
        }
        return envelope;
    }

    private ArrayNode status(int status) {
        ArrayNode result = json.createArrayNode();
        result.add(status);
        return result;
    }

    private JsonNode readBody(HttpExchange ex) throws IOException {
        InputStream in = ex.getRequestBody();
        byte[] bytes = in.readAllBytes();
        return bytes.length == 0 ? json.createObjectNode() : json.readTree(new String(bytes, "UTF-8"));
    }

    private static Map<String, String> params(String query) {
        Map<String, String> params = new HashMap<String, String>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) params.put(pair.substring(0, eq), pair.substring(eq + 1));
            }
        }
        return params;
    }

    private void respond(HttpExchange ex, int code, ObjectNode body) throws IOException {
        byte[] bytes = json.writeValueAsString(body).getBytes("UTF-8");
        ex.getResponseHeaders().set("Content-Type", "application/json");
        ex.sendResponseHeaders(code, bytes.length);
        OutputStream out = ex.getResponseBody();
        out.write(bytes);
        out.close();
    }
}
