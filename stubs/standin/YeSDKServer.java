/*
 * Stand-in for the YeSDK server (a sign-in and billing platform that can't be had here). It speaks
 * the PhalApi convention the SDK uses: POST <url>?service=YeSDK.X with a form body, reply
 * {"ret":..,"data":..,"msg":..}. It answers from what it is sent, from the products it is given
 * and from the orders it has taken; nothing is ever paid, so CheckOrder answers "unpaid".
 * Start: new YeSDKServer().product(...).start(port) in-process, as the start command and the tests do.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class YeSDKServer {

    private HttpServer server;
    private final Map<String, Object[]> products = new HashMap<>();
    private final Map<String, String> sessions = new HashMap<>();
    private final List<Map<String, String>> orders = new ArrayList<>();

    /** Adds a product the server sells: id, name and unit price. */
    public YeSDKServer product(String productId, String name, float price) {
        products.put(productId, new Object[]{name, price});
        return this;
    }

    /** Listens on 127.0.0.1 (port 0 takes a free one) and returns the base URL for the SDK. */
    public String start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/v2/";
    }

    /** The orders taken so far, each as the form it was sent plus yesdkOrderId and status. */
    public synchronized List<Map<String, String>> getOrders() {
        return new ArrayList<>(orders);
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        JSONObject reply;
        try {
            Map<String, String> form = parse(exchange.getRequestURI().getRawQuery());
            form.putAll(parse(read(exchange.getRequestBody())));
            reply = answer(form.get("service"), form);
        } catch (Exception error) {
            reply = result(500, null, String.valueOf(error.getMessage()));
        }
        byte[] body = reply.toString().getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(200, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized JSONObject answer(String service, Map<String, String> form) throws Exception {
        if (isEmpty(form.get("yesdkAppId")) || isEmpty(form.get("yesdkAppKey"))) {
            return result(401, null, "unknown app");
        }
        JSONObject data = new JSONObject();
        switch (String.valueOf(service)) {
            case "YeSDK.InitApp":
                data.put("initUnique", UUID.randomUUID().toString());
                data.put("onlineConfig", new JSONObject().put("isLandscape", true)
                        .put("notify_url", "http://127.0.0.1:" + server.getAddress().getPort() + "/notify"));
                return result(200, data, "");
            case "YeSDK.Login":
                if (isEmpty(form.get("platformUid")) || isEmpty(form.get("platformToken"))) {
                    return result(403, null, "platform account not signed in");
                }
                String loginUnique = UUID.randomUUID().toString();
                sessions.put(loginUnique, form.get("platformUid"));
                data.put("loginUnique", loginUnique).put("platformUid", form.get("platformUid"))
                        .put("platformUserName", form.get("platformUserName"));
                return result(200, data, "");
            case "YeSDK.Logout":
                return sessions.remove(form.get("loginUnique")) != null ? result(200, data, "") : result(404, null, "no such session");
            case "YeSDK.Order":
                Object[] product = products.get(form.get("productId"));
                if (product == null) return result(404, null, "unknown product " + form.get("productId"));
                int count = Integer.parseInt(form.get("productCount"));
                Map<String, String> order = new HashMap<>(form);
                order.put("yesdkOrderId", String.valueOf(100000 + orders.size() + 1));
                order.put("productName", (String) product[0]);
                order.put("productPrice", String.valueOf((Float) product[1] * count));
                order.put("yesdkOrderStatus", "unpaid");
                orders.add(order);
                data.put("productName", product[0]).put("productPrice", order.get("productPrice"))
                        .put("channelProductId", form.get("productId")).put("yesdkOrderId", order.get("yesdkOrderId"))
                        .put("productDesc", count + " x " + product[0]).put("onlineConfig", new JSONObject());
                return result(200, data, "");
            case "YeSDK.OrderStatus":
                Map<String, String> reported = order(form.get("yesdkOrderId"));
                if (reported == null) return result(404, null, "no such order");
                reported.put("reportedStatus", form.get("yesdkOrderStatus"));
                return result(200, data, "");
            case "YeSDK.CheckOrder":
                Map<String, String> checked = order(form.get("yesdkOrderId"));
                if (checked == null) return result(404, null, "no such order");
                data.put("yesdkOrderId", checked.get("yesdkOrderId")).put("productId", checked.get("productId"))
                        .put("productName", checked.get("productName")).put("productPrice", Float.valueOf(checked.get("productPrice")))
                        .put("yesdkOrderStatus", checked.get("yesdkOrderStatus"));
                return result(200, data, "");
            default:
                return result(400, null, "unknown service " + service);
        }
    }

    private Map<String, String> order(String yesdkOrderId) {
        for (Map<String, String> order : orders) {
            if (order.get("yesdkOrderId").equals(yesdkOrderId)) return order;
        }
        return null;
    }

    private static JSONObject result(int ret, JSONObject data, String msg) {
        try {
            return new JSONObject().put("ret", ret).put("data", data == null ? new JSONObject() : data).put("msg", msg);
        } catch (Exception error) {
            throw new IllegalStateException(error);
        }
    }

    private static boolean isEmpty(String value) {
        return value == null || value.isEmpty();
    }

    static String read(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        for (int n; (n = in.read(buffer)) != -1; ) bytes.write(buffer, 0, n);
        return bytes.toString("UTF-8");
    }

    static Map<String, String> parse(String form) throws Exception {
        Map<String, String> values = new HashMap<>();
        if (form == null || form.isEmpty()) return values;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            values.put(name, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }
}
