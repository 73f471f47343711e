/*
 * A stand-in for the shop's server, for trying the app on this machine. Under /fruits/ it serves
 * the goods list from stubs/goods.json page by page, keeps the orders it is sent, finds the buyer
 * of a phone's latest order, names the app version of the setting shoporder.version, and serves
 * the files in stubs/files/ (the goods' picture and the app download).
 * Start: mvn -q test-compile exec:java -Dexec.args=8080
 */

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class ShopServer {
    private static final Path STUBS = Paths.get("stubs");
    private static final Gson gson = new Gson();

    private final JsonArray goods;
    private final String version;
    private final Map<String, JsonObject> latestOrders = new ConcurrentHashMap<>();

    ShopServer(JsonArray goods, String version) {
        this.goods = goods;
        this.version = version;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        JsonArray goods;
        try (Reader reader = Files.newBufferedReader(STUBS.resolve("goods.json"))) {
            goods = gson.fromJson(reader, JsonArray.class);
        }
        ShopServer shop = new ShopServer(goods, System.getProperty("shoporder.version", "1.1"));
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/fruits/", shop::handle);
        server.start();
        System.out.println("Shop server at http://127.0.0.1:" + port + "/fruits/ with " + goods.size() + " goods");
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String name = path.substring(path.lastIndexOf('/') + 1);
        Map<String, String> query = parse(exchange.getRequestURI().getRawQuery());
        String base = "http://" + exchange.getRequestHeaders().getFirst("Host") + "/fruits/";
        Path file = STUBS.resolve("files").resolve(name);
        try {
            if (name.equals("pulic.do") && query.containsKey("itemList")) {
                send(exchange, 200, "application/json", gson.toJson(page(
                        Integer.parseInt(query.get("rows")), Integer.parseInt(query.get("pages")))));
            } else if (name.equals("pulic.do") && query.containsKey("addOrder")) {
                try (Reader reader = new InputStreamReader(exchange.getRequestBody(), StandardCharsets.UTF_8)) {
                    send(exchange, 200, "text/plain", String.valueOf(addOrder(gson.fromJson(reader, JsonObject.class))));
                }
            } else if (name.equals("pulic.do") && query.containsKey("searchRecord")) {
                send(exchange, 200, "application/json", gson.toJson(searchRecord(query.get("phone"))));
            } else if (name.equals("appVersion.do") && query.containsKey("getAndriodVersion")) {
                JsonObject app = new JsonObject();
                app.addProperty("versionNo", version);
                app.addProperty("url", base + "shopapp.apk");
                app.addProperty("remark", "Version " + version + " of the shop app");
                send(exchange, 200, "application/json", gson.toJson(app));
            } else if (Files.isRegularFile(file)) {
                byte[] bytes = Files.readAllBytes(file);
                exchange.getResponseHeaders().set("Content-Type", Files.probeContentType(file));
                exchange.sendResponseHeaders(200, bytes.length);
                try (OutputStream out = exchange.getResponseBody()) {
                    out.write(bytes);
                }
            } else {
                send(exchange, 404, "text/plain", "not found");
            }
        } catch (RuntimeException e) {
            send(exchange, 400, "text/plain", String.valueOf(e));
        }
    }

    /** Page pages (counted from 1) of rows goods, with the count of all goods. */
    JsonObject page(int rows, int pages) {
        JsonArray page = new JsonArray();
        for (int i = (pages - 1) * rows; i < Math.min(pages * rows, goods.size()); i++) {
            page.add(goods.get(i));
        }
        JsonObject result = new JsonObject();
        result.addProperty("total", goods.size());
        result.add("rows", page);
        return result;
    }

    /** Keeps an order with a buyer name, a phone and at least one line as its phone's latest. */
    boolean addOrder(JsonObject order) {
        if (order == null || !filled(order, "buyerName") || !filled(order, "phone")
                || !order.has("addOrderDetails") || order.getAsJsonArray("addOrderDetails").size() == 0) {
            return false;
        }
        latestOrders.put(order.get("phone").getAsString(), order);
        return true;
    }

    JsonObject searchRecord(String phone) {
        JsonObject result = new JsonObject();
        JsonObject order = phone == null ? null : latestOrders.get(phone);
        result.addProperty("status", order == null ? 0 : 1);
        if (order != null) {
            JsonObject userInfo = new JsonObject();
            for (String field : new String[] {"phone", "buyerName", "address", "distName", "distPhone", "distAddress"}) {
                if (order.has(field)) {
                    userInfo.add(field, order.get(field));
                }
            }
            result.add("userInfo", userInfo);
        }
        return result;
    }

    private static boolean filled(JsonObject object, String field) {
        return object.has(field) && !object.get(field).isJsonNull() && !object.get(field).getAsString().isEmpty();
    }

    private static Map<String, String> parse(String query) {
        Map<String, String> map = new HashMap<>();
        if (query != null) {
            for (String pair : query.split("&")) {
                int eq = pair.indexOf('=');
                map.put(eq < 0 ? pair : pair.substring(0, eq), eq < 0 ? "" : pair.substring(eq + 1));
            }
        }
        return map;
    }

    private static void send(HttpExchange exchange, int code, String type, String body) throws IOException {
        byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", type + "; charset=utf-8");
        exchange.sendResponseHeaders(code, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }
}
