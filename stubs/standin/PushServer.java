/*
 * Stand-in for the push server of the push client com.zenrofen.push (a server that can't be had
 * here): a small working replacement on com.sun.net.httpserver. Each request is a POST of a form to
 * one of the client's paths; the server keeps, per client id, the alias, tags, screens, statistics,
 * read message ids, ignore flag and app list it is sent, and answers every request with what it
 * now holds for that client as JSON ({"alias","tags","screens","ignore","read","apps"}); an unknown
 * path gets 404. Start: new PushServer().start(port) in-process returns the address for the
 * setting push.server, as the tests do.
 */
package standin;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeSet;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class PushServer {

    /** What the server holds for one client id. */
    public static class Client {
        public String alias = "";
        public final Set<String> tags = new TreeSet<>();
        public final Set<String> screens = new TreeSet<>();
        public final Set<String> read = new TreeSet<>();
        public boolean ignore;
        public String apps = "";
        /** Each statistics upload (/api/statis/{client}) and device upload (/api/statis/{client}/{app}), as sent. */
        public final List<Map<String, String>> statis = new ArrayList<>();
        public final List<Map<String, String>> deviceStatis = new ArrayList<>();
        /** The kind of each request taken, in order: query, alias, screen, tag, ignore, read, statis, device, apps. */
        public final List<String> requests = new ArrayList<>();

        JSONObject toJson() throws Exception {
            return new JSONObject().put("alias", alias).put("tags", new JSONArray(tags)).put("screens", new JSONArray(screens))
                    .put("ignore", ignore).put("read", new JSONArray(read)).put("apps", apps);
        }
    }

    private static final Pattern[] PATHS = {
            Pattern.compile("/api/q/a/([^/]+)"),
            Pattern.compile("/api/dv/([^/]+)/alias/[^/]+"),
            Pattern.compile("/api/dv/([^/]+)/screen/[^/]+"),
            Pattern.compile("/api/dv/([^/]+)/tag"),
            Pattern.compile("/api/dv/([^/]+)/[^/]+/ignore"),
            Pattern.compile("/api/s/read/([^/]+)"),
            Pattern.compile("/api/statis/([^/]+)"),
            Pattern.compile("/api/statis/([^/]+)/[^/]+"),
            Pattern.compile("/api/collect/app/([^/]+)"),
    };
    private static final String[] KINDS = {"query", "alias", "screen", "tag", "ignore", "read", "statis", "device", "apps"};

    private HttpServer server;
    private final Map<String, Client> clients = new HashMap<>();

    /** Listens on 127.0.0.1 (port 0 takes a free one) and returns the address for push.server. */
    public String start(int port) throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::handle);
        server.start();
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** What the server holds for the client id (an empty record for a client it hasn't heard from). */
    public synchronized Client client(String clientId) {
        return clients.computeIfAbsent(clientId, id -> new Client());
    }

    private void handle(HttpExchange exchange) throws java.io.IOException {
        int status = 200;
        String reply;
        try {
            reply = answer(exchange.getRequestURI().getPath(), parse(YeSDKServer.read(exchange.getRequestBody())));
            if (reply == null) {
                status = 404;
                reply = "no such path";
            }
        } catch (Exception error) {
            status = 500;
            reply = String.valueOf(error.getMessage());
        }
        byte[] body = reply.getBytes("UTF-8");
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=UTF-8");
        exchange.sendResponseHeaders(status, body.length);
        OutputStream out = exchange.getResponseBody();
        out.write(body);
        out.close();
    }

    private synchronized String answer(String path, Map<String, List<String>> form) throws Exception {
        for (int i = 0; i < PATHS.length; i++) {
            Matcher matcher = PATHS[i].matcher(path);
            if (!matcher.matches()) continue;
            Client client = client(matcher.group(1));
            client.requests.add(KINDS[i]);
            switch (KINDS[i]) {
                case "alias":
                    client.alias = first(form, "alias");
                    break;
                case "screen":
                    client.screens.addAll(all(form, "screen"));
                    break;
                case "tag":
                    if ("1".equals(first(form, "off"))) client.tags.removeAll(all(form, "tag"));
                    else client.tags.addAll(all(form, "tag"));
                    break;
                case "ignore":
                    client.ignore = "1".equals(first(form, "ignore"));
                    break;
                case "read":
                    client.read.addAll(all(form, "msgid"));
                    break;
                case "statis":
                case "device":
                    Map<String, String> values = new LinkedHashMap<>();
                    for (String name : form.keySet()) values.put(name, first(form, name));
                    ("statis".equals(KINDS[i]) ? client.statis : client.deviceStatis).add(values);
                    break;
                case "apps":
                    client.apps = first(form, "apps");
                    break;
                default: // query: only answers
            }
            return client.toJson().toString();
        }
        return null;
    }

    private static List<String> all(Map<String, List<String>> form, String name) {
        return form.getOrDefault(name, new ArrayList<>());
    }

    private static String first(Map<String, List<String>> form, String name) {
        List<String> values = all(form, name);
        return values.isEmpty() ? "" : values.get(0);
    }

    private static Map<String, List<String>> parse(String form) throws Exception {
        Map<String, List<String>> values = new HashMap<>();
        if (form.isEmpty()) return values;
        for (String pair : form.split("&")) {
            int eq = pair.indexOf('=');
            String name = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            values.computeIfAbsent(name, n -> new ArrayList<>()).add(eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
        return values;
    }
}
