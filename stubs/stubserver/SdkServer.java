// A stand-in for the SDK's HTTP API server: answers the UrlKeys paths on 127.0.0.1, keeps
// accounts, codes and orders in memory, and reads apps and products from apps.json.
package stubserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.security.SecureRandom;
import java.util.HashMap;
import java.util.HashSet;
import java.util.HexFormat;
import java.util.Map;
import java.util.Set;

import org.json.JSONObject;

import static java.nio.charset.StandardCharsets.UTF_8;

public class SdkServer {
    public static final int WRONG_PASSWORD = 1001, UNKNOWN_USER = 1002, NAME_TAKEN = 1003,
            BAD_FIELD = 1004, BAD_TOKEN = 1005, WRONG_CODE = 1006, NOT_FOUND = 1007,
            ALREADY_PAID = 1008;

    private static final String AGREEMENT = "<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>User "
            + "Agreement</title></head><body><h1>User Agreement</h1><p>Using this service means agreeing to "
            + "these terms.</p></body></html>";

    private static class Account {
        long id;
        String name, password, email = "", phone = "", token = "";
        final Map<String, String> gameInfo = new HashMap<>();
    }

    private static class Order {
        Account user;
        Map<String, String> request, report;
    }

    private final HttpServer server;
    private final JSONObject apps, products;
    private final SecureRandom random = new SecureRandom();
    private final Map<String, Account> byName = new HashMap<>(), byToken = new HashMap<>(),
            byDevice = new HashMap<>(), byFb = new HashMap<>();
    private final Map<String, String> codes = new HashMap<>();
    private final Map<String, Order> orders = new HashMap<>();
    private final Set<String> reported = new HashSet<>();
    private Map<String, String> params;
    private long nextUserId = 100001;
    private volatile String lastCode;

    public SdkServer(int port) throws IOException {
        try (InputStream in = SdkServer.class.getResourceAsStream("apps.json")) {
            JSONObject data = new JSONObject(new String(in.readAllBytes(), UTF_8));
            apps = data.getJSONObject("apps");
            products = data.getJSONObject("products");
        } catch (Exception e) {
            throw new IOException("cannot read apps.json", e);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
    }

    public void start() {
        server.start();
    }

    public void stop() {
        server.stop(0);
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    /** The most recently sent mail/SMS code, null before any. */
    public String lastCode() {
        return lastCode;
    }

    /** What user/game_user_info/ recorded for that account; tests read it. */
    public synchronized Map<String, String> gameInfo(String username) {
        return byName.get(username).gameInfo;
    }

    /** How many orders trade/callback/ reported paid; tests read it. */
    public synchronized int paidOrders() {
        int paid = 0;
        for (Order o : orders.values()) {
            if (o.report != null) paid++;
        }
        return paid;
    }

    private synchronized void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath().substring(1);
            if (path.equals("doc/xyjx/")) {
                send(ex, 200, "text/html; charset=utf-8", AGREEMENT);
                return;
            }
            params = parse(new String(ex.getRequestBody().readAllBytes(), UTF_8));
            JSONObject answer = answer(path);
            if (answer == null) {
                send(ex, 404, "text/plain", "not found");
            } else {
                send(ex, 200, "application/json; charset=utf-8", answer.toString());
            }
        } catch (Exception e) {
            send(ex, 500, "text/plain", String.valueOf(e));
        } finally {
            ex.close();
        }
    }

    private JSONObject answer(String path) throws Exception {
        Account a = byToken.get(v("token"));
        if (a == null && path.matches("user/(email|sms)/(verify_)?code/|trade/order/|user/game_user_info/")) {
            return fail(BAD_TOKEN, "not logged in");
        }
        boolean mail = path.startsWith("user/email/");
        String type = v("code_type"), codeKey = (a == null ? "" : a.id) + (mail ? ":email:" : ":sms:") + type;
        switch (path) {
            case "user/login/": {
                Account u = byName.get(v("username"));
                if (u == null) return fail(UNKNOWN_USER, "unknown user");
                if (u.password == null || !u.password.equals(v("password"))) {
                    return fail(WRONG_PASSWORD, "wrong password");
                }
                return ok(login(u));
            }
            case "user/guest_login/":
            case "user/fb_login/": {
                boolean guest = path.equals("user/guest_login/");
                String id = v(guest ? "device_id" : "fb_id");
                if (id.isEmpty()) return fail(BAD_FIELD, "empty id");
                Map<String, Account> links = guest ? byDevice : byFb;
                Account u = links.get(id);
                if (u == null) {
                    u = newAccount(guest ? "guest_" : "fb_", null);
                    links.put(id, u);
                }
                return ok(login(u));
            }
            case "user/register/":
            case "user/guest_bind/": {
                boolean bind = path.equals("user/guest_bind/");
                Account u = byDevice.get(v("device_id"));
                String name = v("username"), password = v("password");
                if (bind && u == null) return fail(UNKNOWN_USER, "no guest account on this device");
                if (name.isEmpty() || password.isEmpty()) return fail(BAD_FIELD, "empty username or password");
                if (byName.containsKey(name)) return fail(NAME_TAKEN, "username taken");
                if (!bind) return ok(login(newAccount(name, password)));
                byName.remove(u.name);
                byDevice.remove(v("device_id"));
                u.name = name;
                u.password = password;
                byName.put(name, u);
                return ok(data(u));
            }
            case "user/email/code/":
            case "user/sms/code/":
                if (!type.equals("bind") && !type.equals("unbind")) return fail(BAD_FIELD, "bad code_type");
                lastCode = String.format("%06d", random.nextInt(1000000));
                codes.put(codeKey, lastCode);
                // Nothing is mailed or texted here: the six-digit code is only printed to standard
                // output and kept in lastCode, where the real server would deliver it to the given
                // email address or phone.
                System.out.println((mail ? "[mail] " + v("email") : "[sms] " + v("phone")) + ": code " + lastCode);
                return ok(new JSONObject());
            case "user/email/verify_code/":
            case "user/sms/verify_code/": {
                if (v("code").isEmpty() || !v("code").equals(codes.get(codeKey))) return fail(WRONG_CODE, "wrong code");
                codes.remove(codeKey);
                String value = type.equals("bind") ? v(mail ? "email" : "phone") : "";
                if (mail) {
                    a.email = value;
                } else {
                    a.phone = value;
                }
                return ok(data(a));
            }
            case "trade/get_app/": {
                String key = v("game_key");
                if (apps.optString(key).isEmpty()) return fail(NOT_FOUND, "unknown game key");
                return ok(apps.getJSONObject(key));
            }
            case "trade/get_product/": {
                String id = v("product_id");
                if (products.optString(id).isEmpty()) return fail(NOT_FOUND, "unknown product");
                return ok(products.getJSONObject(id));
            }
            case "trade/order/": {
                if (products.optString(v("product_id")).isEmpty()) return fail(NOT_FOUND, "unknown product");
                Order o = new Order();
                o.user = a;
                o.request = params;
                String id = "RR" + randomHex(8);
                orders.put(id, o);
                return ok(new JSONObject().put("rr_order_id", id));
            }
            case "trade/callback/": {
                Order o = orders.get(v("rr_order_id"));
                if (o == null) return fail(NOT_FOUND, "unknown order");
                // A purchase counts once; an order may be paid by an earlier owned purchase, then its own.
                if (!reported.add(v("purchase_data"))) return fail(ALREADY_PAID, "purchase already reported");
                o.report = params;
                return ok(new JSONObject());
            }
            case "user/game_user_info/": {
                for (String k : "game_id game_name game_server_name game_lv game_diamond_remain".split(" ")) {
                    a.gameInfo.put(k, v(k));
                }
                return ok(new JSONObject());
            }
            default:
                return null;
        }
    }

    /** Makes an account; one without a password (guest, Facebook) is named prefix + its id. */
    private Account newAccount(String name, String password) {
        Account u = new Account();
        u.id = nextUserId++;
        u.name = password == null ? name + u.id : name;
        u.password = password;
        byName.put(u.name, u);
        return u;
    }

    private JSONObject login(Account u) throws Exception {
        u.token = randomHex(16);
        byToken.put(u.token, u);
        return data(u);
    }

    private static JSONObject data(Account u) throws Exception {
        return new JSONObject().put("user_id", u.id).put("username", u.name).put("token", u.token)
                .put("email", u.email).put("phone", u.phone);
    }

    private static JSONObject ok(JSONObject data) throws Exception {
        return new JSONObject().put("status", 0).put("data", data);
    }

    private static JSONObject fail(int status, String message) throws Exception {
        return new JSONObject().put("status", status).put("message", message);
    }

    /** The request's value for key; "" when absent or the literal "null". */
    private String v(String key) {
        String value = params.get(key);
        return value == null || value.equals("null") ? "" : value;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        return HexFormat.of().formatHex(b);
    }

    private static Map<String, String> parse(String body) {
        Map<String, String> map = new HashMap<>();
        for (String pair : body.split("&")) {
            if (pair.isEmpty()) continue;
            String[] kv = pair.split("=", 2);
            map.put(URLDecoder.decode(kv[0], UTF_8), kv.length > 1 ? URLDecoder.decode(kv[1], UTF_8) : "");
        }
        return map;
    }

    private static void send(HttpExchange ex, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(UTF_8);
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }

    public static void main(String[] args) throws IOException {
        SdkServer s = new SdkServer(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        s.start();
        System.out.println("http://127.0.0.1:" + s.getPort() + "/");
    }
}
