// Stand-in for the app's REST backend, which can't be had here: plain Java on the JDK's HTTP server, on
// 127.0.0.1 and the port it is given. It answers from seed.json (one company) and keeps what the app sends
// (clients, devices, profiles) in memory. Run it alone with: java backend.StandInBackend PORT
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.atomic.AtomicInteger;

public class StandInBackend {
    /** One request as the handlers see it. */
    public static class Call {
        public final String method, path;
        public final Map<String, String> query, form, headers;
        public final String body;

        Call(String method, String path, Map<String, String> query, Map<String, String> form, Map<String, String> headers, String body) {
            this.method = method; this.path = path; this.query = query; this.form = form; this.headers = headers; this.body = body;
        }

        public String param(String name) {
            String v = form.get(name);
            return v != null ? v : query.get(name);
        }

        public String clientId() {
            String v = param("client_id");
            return v != null ? v : headers.get("client-id");
        }
    }

    /** An answer: HTTP status and JSON (or HTML) text. */
    public static class Answer {
        final int status; final String body; final String type;

        Answer(int status, String body, String type) { this.status = status; this.body = body; this.type = type; }

        static Answer json(JsonElement e) { return new Answer(200, e.toString(), "application/json; charset=utf-8"); }

        static Answer error(int status, String description) {
            JsonObject o = new JsonObject();
            o.addProperty("description", description);
            return new Answer(status, o.toString(), "application/json; charset=utf-8");
        }
    }

    interface Handler { Answer handle(Call call); }

    private HttpServer server;
    private int port;
    /** The companies' data by namespace: seed.json is "picasso"; company-NAMESPACE.json files add others. */
    final Map<String, JsonObject> companies = new ConcurrentHashMap<>();
    /** The company that answers requests without a company of their own (the app sends "picasso" until one is chosen). */
    public volatile String defaultNamespace = "picasso";
    private final Map<String, Handler> routes = new LinkedHashMap<>();
    private final AtomicInteger ids = new AtomicInteger(1000);
    /** Clients by id: what registration and the profile requests sent. */
    public final Map<String, JsonObject> clients = new ConcurrentHashMap<>();
    /** Every request as "METHOD /path", in arrival order. */
    public final java.util.List<String> calls = new java.util.concurrent.CopyOnWriteArrayList<>();
    /** Orders by order id, in the JSON shape that the history answers, each with its "client_id". */
    public final Map<String, JsonObject> orders = new ConcurrentHashMap<>();
    /** The last SMS code issued for each phone (digits only). */
    public final Map<String, String> smsCodes = new ConcurrentHashMap<>();
    /** What the other areas keep, by a name of their own (e.g. "cards", "promo_codes"). */
    public final Map<String, Object> state = new ConcurrentHashMap<>();
    /** Push tokens by client id. */
    public final Map<String, String> devices = new ConcurrentHashMap<>();

    public StandInBackend(int port) throws IOException {
        companies.put("picasso", load("seed.json"));
        this.port = port;
        StartRoutes.register(this);
        MenuRoutes.register(this);
        OrderRoutes.register(this);
        CardRoutes.register(this);
        ProfileRoutes.register(this);
        IikoRoutes.register(this);
        LoyaltyRoutes.register(this);
        PromoRoutes.register(this);
        ShellRoutes.register(this);
        PushRoutes.register(this);
        UnifiedRoutes.register(this);
    }

    /** A JSON file beside this class, or null when there is none. */
    static JsonObject load(String name) {
        try (InputStream in = StandInBackend.class.getResourceAsStream(name)) {
            return in == null ? null : JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The data of the company that the request names in its Namespace header. */
    JsonObject data(Call call) {
        String ns = call.headers.getOrDefault("namespace", "picasso");
        if (ns.equals("picasso")) ns = defaultNamespace;
        JsonObject company = company(ns);
        return company.size() == 0 ? companies.get("picasso") : company;
    }

    /** The data of the company with this namespace, loaded on first use (empty when it has no file). */
    public JsonObject company(String ns) {
        return companies.computeIfAbsent(ns, n -> {
            JsonObject o = load("company-" + n + ".json");
            return o == null ? new JsonObject() : o;
        });
    }

    void route(String method, String path, Handler handler) {
        routes.put(method + " " + path, handler);
    }

    /** Starts listening; after stop() it listens again on the same port, with the state it kept. */
    public StandInBackend start() throws IOException {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/", this::serve);
        server.start();
        port = server.getAddress().getPort();
        return this;
    }

    public void stop() { server.stop(0); }

    public int port() { return port; }

    public String baseUrl() { return "http://127.0.0.1:" + port(); }

    String newId() { return String.valueOf(ids.incrementAndGet()); }

    JsonObject client(String id) {
        return clients.computeIfAbsent(id == null ? "" : id, k -> new JsonObject());
    }

    static JsonObject object(Object... keyValues) {
        JsonObject o = new JsonObject();
        for (int i = 0; i < keyValues.length; i += 2) {
            Object v = keyValues[i + 1];
            String k = (String) keyValues[i];
            if (v instanceof JsonElement) o.add(k, (JsonElement) v);
            else if (v instanceof Number) o.addProperty(k, (Number) v);
            else if (v instanceof Boolean) o.addProperty(k, (Boolean) v);
            else if (v != null) o.addProperty(k, v.toString());
        }
        return o;
    }

    JsonArray array(Call call, String name) {
        JsonArray a = data(call).getAsJsonArray(name);
        return a == null ? new JsonArray() : a.deepCopy();
    }

    private void serve(HttpExchange ex) throws IOException {
        Answer answer;
        try {
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            Map<String, String> headers = new LinkedHashMap<>();
            ex.getRequestHeaders().forEach((k, v) -> headers.put(k.toLowerCase(), v.get(0)));
            String type = headers.getOrDefault("content-type", "");
            Map<String, String> form = type.startsWith("application/x-www-form-urlencoded") ? decode(body) : new LinkedHashMap<>();
            if (type.startsWith("application/json") && body.trim().startsWith("{")) {
                for (Map.Entry<String, JsonElement> e : JsonParser.parseString(body).getAsJsonObject().entrySet()) {
                    form.put(e.getKey(), e.getValue().isJsonPrimitive() ? e.getValue().getAsString() : e.getValue().toString());
                }
            }
            Call call = new Call(ex.getRequestMethod(), ex.getRequestURI().getPath(), decode(ex.getRequestURI().getRawQuery()), form, headers, body);
            calls.add(call.method + " " + call.path);
            Handler h = routes.get(call.method + " " + call.path);
            answer = h != null ? h.handle(call) : Answer.error(404, "no such endpoint: " + call.method + " " + call.path);
        } catch (RuntimeException e) {
            answer = Answer.error(500, String.valueOf(e));
        }
        byte[] out = answer.body.getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", answer.type);
        ex.sendResponseHeaders(answer.status, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    static Map<String, String> decode(String s) {
        Map<String, String> m = new LinkedHashMap<>();
        if (s == null || s.isEmpty()) return m;
        for (String pair : s.split("&")) {
            int i = pair.indexOf('=');
            String k = i < 0 ? pair : pair.substring(0, i);
            String v = i < 0 ? "" : pair.substring(i + 1);
            m.put(URLDecoder.decode(k, StandardCharsets.UTF_8), URLDecoder.decode(v, StandardCharsets.UTF_8));
        }
        return m;
    }

    static Gson gson() { return new Gson(); }

    public static void main(String[] args) throws IOException {
        StandInBackend b = new StandInBackend(args.length > 0 ? Integer.parseInt(args[0]) : 0).start();
        System.out.println("stand-in backend on " + b.baseUrl());
    }
}
