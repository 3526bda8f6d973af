// Stand-in for the app's HTTP API server, which can't be had: a small working replacement that
// keeps real state (seeded from seed.json beside this file) and answers every method the app
// sends, with replies that carry a JSON array under "HD_WALLPAPER"; it serves plain one-colour
// PNG images under /images/. Start: mvn -q test-compile exec:java (see README), port 8080.
package apiserver;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.zip.CRC32;
import java.util.zip.Deflater;

public class ApiServer {
    static final int PAGE_SIZE = 3;
    private final HttpServer server;
    private final JSONObject app;
    private final List<JSONObject> categories = new ArrayList<>(), colors = new ArrayList<>(), wallpapers = new ArrayList<>(),
            gifs = new ArrayList<>(), users = new ArrayList<>();
    /** Reports as received: report_type, post_id, user id and text. */
    public final List<String[]> reports = new ArrayList<>();
    /** Ratings by item ("w1", "g2") and device id. */
    private final Map<String, Map<String, Float>> ratings = new HashMap<>();

    public static void main(String[] args) throws Exception {
        ApiServer server = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("API server on http://127.0.0.1:" + server.port() + "/ (api at /api)");
    }

    public static ApiServer start(int port) throws Exception {
        return new ApiServer(port);
    }

    private ApiServer(int port) throws Exception {
        JSONObject seed = new JSONObject(new String(Files.readAllBytes(Paths.get("stubs/server/apiserver/seed.json")), StandardCharsets.UTF_8));
        app = seed.optJSONObject("app");
        addAll(seed.optJSONArray("categories"), categories);
        addAll(seed.optJSONArray("colors"), colors);
        addAll(seed.optJSONArray("wallpapers"), wallpapers);
        addAll(seed.optJSONArray("gifs"), gifs);
        addAll(seed.optJSONArray("users"), users);
        for (JSONObject item : wallpapers) {
            item.put("downloads", 0);
        }
        for (JSONObject item : gifs) {
            item.put("downloads", 0);
        }
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        server.createContext("/api", exchange -> {
            try {
                api(exchange);
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
        server.createContext("/images/", exchange -> {
            try {
                image(exchange);
            } catch (Exception e) {
                throw new IOException(e);
            }
        });
        server.start();
    }

    private static void addAll(JSONArray from, List<JSONObject> into) {
        for (int i = 0; i < from.length(); i++) {
            into.add(from.optJSONObject(i));
        }
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    private synchronized void api(HttpExchange exchange) throws Exception {
        Map<String, String> form = new HashMap<>();
        for (String pair : new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8).split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0) {
                form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"), URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
            }
        }
        JSONObject reply = new JSONObject().put("status", "1").put("msg", "");
        reply.put("HD_WALLPAPER", answer(form, reply));
        send(exchange, "application/json", reply.toString().getBytes(StandardCharsets.UTF_8));
    }

    private JSONArray answer(Map<String, String> form, JSONObject reply) throws Exception {
        String method = form.getOrDefault("method_name", "");
        String type = form.getOrDefault("wall_type", "");
        String postId = form.getOrDefault("post_id", "");
        int page = Integer.parseInt(form.getOrDefault("page", "1"));
        switch (method) {
            case "get_app_details":
                return new JSONArray().put(app);
            case "get_home":
                JSONObject home = new JSONObject();
                List<JSONObject> ofType = filter(wallpapers, type, "", "", "");
                List<JSONObject> featured = new ArrayList<>();
                for (JSONObject item : ofType) {
                    if (item.optBoolean("featured")) {
                        featured.add(item);
                    }
                }
                home.put("featured_wallpaper", wallpaperArray(featured));
                home.put("latest_wallpaper", wallpaperArray(sorted(ofType, "latest").subList(0, Math.min(10, ofType.size()))));
                home.put("popular_wallpaper", wallpaperArray(sorted(ofType, "views").subList(0, Math.min(10, ofType.size()))));
                home.put("wallpaper_category", categoryArray());
                JSONArray colorArray = new JSONArray();
                for (JSONObject color : colors) {
                    colorArray.put(new JSONObject().put("color_id", color.optString("id")).put("color_name", color.optString("name"))
                            .put("color_code", color.optString("code")));
                }
                home.put("wallpaper_colors", colorArray);
                return new JSONArray().put(home);
            case "get_latest":
            case "get_wallpaper_most_viewed":
            case "get_wallpaper_most_rated":
            case "get_category_wallpaper":
            case "search_wallpaper":
                List<JSONObject> found = filter(wallpapers, type, form.getOrDefault("ids", ""), form.getOrDefault("cat_id", ""),
                        form.getOrDefault("search_text", ""));
                String order = method.endsWith("viewed") ? "views" : method.endsWith("rated") ? "rate" : "latest";
                return wallpaperArray(page(sorted(found, order), page));
            case "get_latest_gif":
            case "get_gif_wallpaper_most_viewed":
            case "get_gif_wallpaper_most_rated":
            case "search_gif":
                List<JSONObject> foundGifs = filter(gifs, "", "", "", form.getOrDefault("search_text", ""));
                String gifOrder = method.endsWith("viewed") ? "views" : method.endsWith("rated") ? "rate" : "latest";
                return gifArray(page(sorted(foundGifs, gifOrder), page));
            case "get_category":
                return categoryArray();
            case "get_single_wallpaper":
            case "download_wallpaper":
            case "get_single_gif":
            case "download_gif":
                boolean gif = method.endsWith("gif");
                JSONObject item = find(gif ? gifs : wallpapers, postId);
                if (item == null) {
                    break;
                }
                item.put(method.startsWith("download") ? "downloads" : "views", item.optInt(method.startsWith("download") ? "downloads" : "views") + 1);
                return gif ? gifArray(Arrays.asList(item)) : wallpaperArray(Arrays.asList(item));
            case "wallpaper_rate":
            case "gif_rate":
                String key = (method.startsWith("gif") ? "g" : "w") + postId;
                Map<String, Float> byDevice = ratings.computeIfAbsent(key, k -> new HashMap<>());
                String message = "You have already rated this";
                if (!byDevice.containsKey(form.get("device_id"))) {
                    byDevice.put(form.get("device_id"), Float.parseFloat(form.get("rate")));
                    message = "Thanks for your rating";
                }
                return new JSONArray().put(new JSONObject().put("msg", message).put("rate_avg", average(key)));
            case "get_wallpaper_rate":
            case "get_gif_rate":
                Float own = ratings.getOrDefault((method.contains("gif") ? "g" : "w") + postId, new HashMap<>()).get(form.get("device_id"));
                return new JSONArray().put(new JSONObject().put("user_rate", own == null ? "0" : String.valueOf(own)));
            case "user_register":
                if (user(form.get("email")) != null) {
                    return status("0", "This e-mail is already registered");
                }
                users.add(new JSONObject().put("id", String.valueOf(users.size() + 1)).put("name", form.get("name"))
                        .put("email", form.get("email")).put("password", form.get("password")));
                return status("1", "Registered, you can log in now");
            case "user_login":
                JSONObject user = user(form.get("email"));
                if (user == null || !user.optString("password").equals(form.get("password"))) {
                    return status("0", "E-mail or password is wrong");
                }
                return new JSONArray().put(new JSONObject().put("success", "1").put("msg", "Logged in")
                        .put("user_id", user.optString("id")).put("name", user.optString("name")));
            case "forgot_pass":
                return user(form.get("email")) == null ? status("0", "No account has this e-mail")
                        : status("1", "Your password has been sent to your e-mail");
            case "user_report":
                reports.add(new String[]{form.get("report_type"), postId, form.get("ids"), form.get("report")});
                return status("1", "Thanks, your report was sent");
            default:
                break;
        }
        reply.put("status", "-1").put("msg", "Unknown request: " + method);
        return new JSONArray();
    }

    private static JSONArray status(String success, String message) throws Exception {
        return new JSONArray().put(new JSONObject().put("success", success).put("msg", message));
    }

    private JSONObject user(String email) {
        for (JSONObject user : users) {
            if (user.optString("email").equalsIgnoreCase(email)) {
                return user;
            }
        }
        return null;
    }

    private static JSONObject find(List<JSONObject> items, String id) {
        for (JSONObject item : items) {
            if (item.optString("id").equals(id)) {
                return item;
            }
        }
        return null;
    }

    /** Items of a wall type ("" any) sharing a colour id, of a category, whose tags or category name hold a text. */
    private List<JSONObject> filter(List<JSONObject> items, String type, String colorIds, String cid, String text) {
        List<JSONObject> found = new ArrayList<>();
        for (JSONObject item : items) {
            boolean colorMatch = colorIds.isEmpty();
            for (String color : colorIds.split(",")) {
                colorMatch |= !color.isEmpty() && Arrays.asList(item.optString("colors").split(",")).contains(color);
            }
            String words = (item.optString("tags") + "," + categoryName(item.optString("cid"))).toLowerCase(Locale.ROOT);
            if ((type.isEmpty() || item.optString("type").equals(type)) && colorMatch && (cid.isEmpty() || item.optString("cid").equals(cid))
                    && words.contains(text.toLowerCase(Locale.ROOT))) {
                found.add(item);
            }
        }
        return found;
    }

    /** Newest (highest id) first, or most viewed, or best rated; ties newest first. */
    private List<JSONObject> sorted(List<JSONObject> items, String order) {
        List<JSONObject> copy = new ArrayList<>(items);
        Comparator<JSONObject> newest = Comparator.comparingInt(item -> -Integer.parseInt(item.optString("id")));
        if (order.equals("views")) {
            newest = Comparator.<JSONObject>comparingInt(item -> -item.optInt("views")).thenComparing(newest);
        } else if (order.equals("rate")) {
            newest = Comparator.<JSONObject>comparingDouble(item -> -Float.parseFloat(average(prefix(item) + item.optString("id"))))
                    .thenComparing(newest);
        }
        copy.sort(newest);
        return copy;
    }

    private String prefix(JSONObject item) {
        return gifs.contains(item) ? "g" : "w";
    }

    private static List<JSONObject> page(List<JSONObject> items, int page) {
        int from = Math.min(items.size(), (Math.max(page, 1) - 1) * PAGE_SIZE);
        return items.subList(from, Math.min(items.size(), from + PAGE_SIZE));
    }

    private String average(String key) {
        Map<String, Float> byDevice = ratings.getOrDefault(key, new HashMap<>());
        float sum = 0;
        for (float rate : byDevice.values()) {
            sum += rate;
        }
        return String.format(Locale.US, "%.1f", byDevice.isEmpty() ? 0 : sum / byDevice.size());
    }

    private String categoryName(String cid) {
        JSONObject category = null;
        for (JSONObject item : categories) {
            if (item.optString("cid").equals(cid)) {
                category = item;
            }
        }
        return category == null ? "" : category.optString("name");
    }

    private JSONArray categoryArray() throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject category : categories) {
            array.put(new JSONObject().put("cid", category.optString("cid")).put("category_name", category.optString("name"))
                    .put("category_image", category.optString("image")).put("category_image_thumb", category.optString("image"))
                    .put("category_total_wall", String.valueOf(filter(wallpapers, "", "", category.optString("cid"), "").size())));
        }
        return array;
    }

    private JSONArray wallpaperArray(List<JSONObject> items) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            String id = item.optString("id");
            int[] size = imageSize("w" + id);
            array.put(counts(new JSONObject(), item, "w" + id).put("cat_id", item.optString("cid"))
                    .put("category_name", categoryName(item.optString("cid")))
                    .put("wallpaper_image", "images/w" + id + ".png").put("wallpaper_image_thumb", "images/w" + id + ".png")
                    .put("wall_colors", item.optString("colors")).put("wall_tags", item.optString("tags"))
                    .put("wall_type", item.optString("type")).put("resolution", size[0] + "X" + size[1]));
        }
        return array;
    }

    private JSONArray gifArray(List<JSONObject> items) throws Exception {
        JSONArray array = new JSONArray();
        for (JSONObject item : items) {
            int[] size = imageSize("g" + item.optString("id"));
            array.put(counts(new JSONObject(), item, "g" + item.optString("id"))
                    .put("gif_image", "images/g" + item.optString("id") + ".png").put("gif_tags", item.optString("tags"))
                    .put("resolution", size[0] + "X" + size[1]));
        }
        return array;
    }

    private JSONObject counts(JSONObject out, JSONObject item, String key) throws Exception {
        return out.put("id", item.optString("id")).put("total_views", String.valueOf(item.optInt("views")))
                .put("total_download", String.valueOf(item.optInt("downloads")))
                .put("total_rate", String.valueOf(ratings.getOrDefault(key, new HashMap<>()).size()))
                .put("rate_avg", average(key)).put("size", png(key).length + " B");
    }

    /** Width and height of an image: wallpapers follow their wall type. */
    private int[] imageSize(String key) {
        JSONObject wallpaper = key.startsWith("w") ? find(wallpapers, key.substring(1)) : null;
        String type = wallpaper == null ? "" : wallpaper.optString("type");
        return type.equals("Portrait") ? new int[]{60, 100} : type.equals("Square") ? new int[]{80, 80} : new int[]{100, 60};
    }

    private void image(HttpExchange exchange) throws Exception {
        String name = exchange.getRequestURI().getPath().substring("/images/".length()).replace(".png", "");
        send(exchange, "image/png", png(name));
    }

    /** A PNG of one solid colour, chosen from the image's name. */
    private byte[] png(String name) {
        int[] size = imageSize(name);
        int rgb = Math.abs(name.hashCode() * 2654435) & 0xFFFFFF;
        ByteArrayOutputStream raw = new ByteArrayOutputStream();
        for (int y = 0; y < size[1]; y++) {
            raw.write(0);
            for (int x = 0; x < size[0]; x++) {
                raw.write(rgb >> 16);
                raw.write(rgb >> 8 & 0xFF);
                raw.write(rgb & 0xFF);
            }
        }
        Deflater deflater = new Deflater();
        deflater.setInput(raw.toByteArray());
        deflater.finish();
        byte[] buffer = new byte[65536];
        byte[] compressed = Arrays.copyOf(buffer, deflater.deflate(buffer));
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        png.writeBytes(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
        chunk(png, "IHDR", new byte[]{0, 0, 0, (byte) size[0], 0, 0, 0, (byte) size[1], 8, 2, 0, 0, 0});
        chunk(png, "IDAT", compressed);
        chunk(png, "IEND", new byte[0]);
        return png.toByteArray();
    }

    private static void chunk(ByteArrayOutputStream out, String type, byte[] data) {
        byte[] typed = (type).getBytes(StandardCharsets.US_ASCII);
        CRC32 crc = new CRC32();
        crc.update(typed);
        crc.update(data);
        out.writeBytes(new byte[]{(byte) (data.length >> 24), (byte) (data.length >> 16), (byte) (data.length >> 8), (byte) data.length});
        out.writeBytes(typed);
        out.writeBytes(data);
        long c = crc.getValue();
        out.writeBytes(new byte[]{(byte) (c >> 24), (byte) (c >> 16), (byte) (c >> 8), (byte) c});
    }

    private static void send(HttpExchange exchange, String contentType, byte[] body) throws Exception {
        exchange.getResponseHeaders().set("Content-Type", contentType);
        exchange.sendResponseHeaders(200, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
