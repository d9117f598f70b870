/*
 * Stand-in for the recipes API server, which can't be had here. It serves the three paths of
 * com.qualatec.recipes.api.RecipeApi (sites, recipes/{siteId}, instructions/{recipeId}) on
 * 127.0.0.1 from recipes-api.json beside this file, in the shapes that SiteList, RecipeList and
 * InstructionList read, and points Constants.BASE_URL at itself through recipes.baseUrl.
 */
package recipesapi;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

public class RecipeApiStub {

    private static HttpServer server;
    private static int port;

    /**
     * Starts the server once, on a free port the first time and on that same port after stop(),
     * so that a BASE_URL already read stays valid.
     */
    public static synchronized String start() throws IOException {
        if (server == null) {
            JsonObject data;
            try (InputStreamReader reader = new InputStreamReader(
                    RecipeApiStub.class.getResourceAsStream("recipes-api.json"), StandardCharsets.UTF_8)) {
                data = new JsonParser().parse(reader).getAsJsonObject();
            }
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
            server.createContext("/", exchange -> handle(exchange, data));
            server.start();
            port = server.getAddress().getPort();
            System.setProperty("recipes.baseUrl", "http://127.0.0.1:" + port + "/");
        }
        return System.getProperty("recipes.baseUrl");
    }

    /** Makes the API unreachable until the next start(). */
    public static synchronized void stop() {
        if (server != null) {
            server.stop(0);
            server = null;
        }
    }

    private static void handle(HttpExchange exchange, JsonObject data) throws IOException {
        String[] path = exchange.getRequestURI().getPath().substring(1).split("/");
        JsonObject body = new JsonObject();
        if (path.length == 1 && path[0].equals("sites")) {
            body.add("sites", data.get("sites"));
        } else if (path.length == 2 && path[0].equals("recipes")) {
            body.add("versionCode", data.get("recipesVersionCode"));
            body.add("recipes", filter(data, "recipes", "siteId", path[1]));
        } else if (path.length == 2 && path[0].equals("instructions")) {
            body.add("versionCode", data.get("instructionsVersionCode"));
            for (String list : new String[]{"categories", "ingredients", "instructions"}) {
                body.add(list, filter(data, list, "recipeId", path[1]));
            }
        } else {
            exchange.sendResponseHeaders(404, -1);
            exchange.close();
            return;
        }
        byte[] bytes = body.toString().getBytes(StandardCharsets.UTF_8);
        exchange.getResponseHeaders().set("Content-Type", "application/json");
        exchange.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(bytes);
        }
    }

    private static JsonArray filter(JsonObject data, String list, String key, String id) {
        JsonArray rows = new JsonArray();
        for (JsonElement row : data.getAsJsonArray(list)) {
            if (row.getAsJsonObject().get(key).getAsString().equals(id)) {
                rows.add(row);
            }
        }
        return rows;
    }
}
