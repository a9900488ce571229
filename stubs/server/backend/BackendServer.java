// Stand-in for the app's backend (protocol list, feedback, update config) and for the image service
// with its client-credentials token endpoint: one small loopback HTTP server (JDK httpserver + Gson).
// Data comes from stubs/server/backend/data.json (relative to the working directory).
// Standalone: java -cp <classes>:<gson.jar> backend.BackendServer [port]   (default port 8080)
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import javax.imageio.ImageIO;
import java.awt.Graphics2D;
import java.awt.RenderingHints;
import java.awt.image.BufferedImage;
import java.awt.image.ConvolveOp;
import java.awt.image.Kernel;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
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
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadLocalRandom;

public final class BackendServer {

    private interface Route {
        void handle(HttpExchange ex) throws Exception;
    }

    private static final Path DATA = Path.of("stubs/server/backend/data.json");

    private final Gson gson = new Gson();
    private final JsonObject data;
    private final HttpServer server;
    private final ExecutorService executor = Executors.newCachedThreadPool();
    private final List<JsonObject> feedback = new CopyOnWriteArrayList<>();
    private final Set<String> tokens = ConcurrentHashMap.newKeySet();

    private BackendServer(int port) throws IOException {
        data = JsonParser.parseString(Files.readString(DATA, StandardCharsets.UTF_8)).getAsJsonObject();
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
        route("/api/protocol/list", "GET", this::protocolList);
        route("/protocol/", "GET", this::protocolPage);
        route("/api/feedback/add", "POST", this::addFeedback);
        route("/api/config/update", "POST", this::updateConfig);
        route("/oauth/2.0/token", "POST", this::token);
        route("/image/", "POST", this::image);
        server.setExecutor(executor);
        server.start();
    }

    /** Starts the server on 127.0.0.1; port 0 picks any free port. */
    public static BackendServer start(int port) throws IOException {
        return new BackendServer(port);
    }

    public int port() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /** The feedback received so far, oldest first, as the app sent it plus the stored id. */
    public List<JsonObject> feedback() {
        return new ArrayList<>(feedback);
    }

    public static void main(String[] args) throws IOException {
        BackendServer s = start(args.length > 0 ? Integer.parseInt(args[0]) : 8080);
        System.out.println("BackendServer on http://127.0.0.1:" + s.port() + "/");
    }

    private void route(String path, String method, Route route) {
        server.createContext(path, ex -> {
            try {
                if (!method.equals(ex.getRequestMethod())) {
                    send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
                } else {
                    route.handle(ex);
                }
            } catch (Exception e) {
                JsonObject err = new JsonObject();
                err.addProperty("error", String.valueOf(e));
                send(ex, 500, "application/json", err.toString().getBytes(StandardCharsets.UTF_8));
            } finally {
                ex.close();
            }
        });
    }

    // ---- backend ----

    private void protocolList(HttpExchange ex) throws IOException {
        JsonArray list = new JsonArray();
        for (JsonElement e : data.getAsJsonArray("protocols")) {
            JsonObject p = e.getAsJsonObject();
            JsonObject o = new JsonObject();
            o.addProperty("protocolType", p.get("protocolType").getAsInt());
            o.addProperty("protocolUrl", origin(ex) + "/protocol/" + p.get("protocolType").getAsInt());
            o.add("appSource", data.get("appSource"));
            o.add("channel", p.get("channel"));
            list.add(o);
        }
        answer(ex, 200, "success", list);
    }

    private void protocolPage(HttpExchange ex) throws IOException {
        String type = ex.getRequestURI().getPath().substring("/protocol/".length());
        for (JsonElement e : data.getAsJsonArray("protocols")) {
            JsonObject p = e.getAsJsonObject();
            if (p.get("protocolType").getAsString().equals(type)) {
                String title = html(p.get("title").getAsString());
                StringBuilder page = new StringBuilder("<!DOCTYPE html><html><head><meta charset=\"utf-8\"><title>")
                        .append(title).append("</title></head><body><h1>").append(title).append("</h1>");
                for (JsonElement line : p.getAsJsonArray("content")) {
                    page.append("<p>").append(html(line.getAsString())).append("</p>");
                }
                page.append("</body></html>");
                send(ex, 200, "text/html; charset=utf-8", page.toString().getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(ex, 404, "text/plain", "no such protocol".getBytes(StandardCharsets.UTF_8));
    }

    private void addFeedback(HttpExchange ex) throws IOException {
        JsonObject fb = JsonParser.parseString(body(ex)).getAsJsonObject();
        if (text(fb, "content") == null || text(fb, "content").isBlank()) {
            answer(ex, 400, "反馈内容不能为空", null);
            return;
        }
        int id;
        synchronized (feedback) {
            id = feedback.size() + 1;
            fb.addProperty("id", id);
            fb.addProperty("createTime", now());
            feedback.add(fb);
        }
        answer(ex, 200, "success", gson.toJsonTree("反馈成功，感谢您的宝贵意见（编号 " + id + "）"));
    }

    private void updateConfig(HttpExchange ex) throws IOException {
        JsonObject req = JsonParser.parseString(body(ex)).getAsJsonObject();
        for (JsonElement e : data.getAsJsonArray("updateConfigs")) {
            JsonObject c = e.getAsJsonObject();
            if (same(c, req, "configKey") && same(c, req, "channelName") && same(c, req, "appSource")) {
                JsonObject bean = c.deepCopy();
                JsonObject info = c.getAsJsonObject("configValue").deepCopy();
                String url = info.get("downloadUrl").getAsString();
                if (url.startsWith("/")) {
                    info.addProperty("downloadUrl", origin(ex) + url);
                }
                bean.addProperty("configValue", info.toString());
                bean.addProperty("deleted", 0);
                answer(ex, 200, "success", bean);
                return;
            }
        }
        answer(ex, 404, "未找到配置：" + text(req, "configKey"), null);
    }

    // ---- image service ----

    private void token(HttpExchange ex) throws IOException {
        Map<String, String> form = form(ex);
        JsonObject client = data.getAsJsonObject("client");
        JsonObject out = new JsonObject();
        if (!"client_credentials".equals(form.get("grant_type"))) {
            out.addProperty("error", "unsupported_grant_type");
            json(ex, 400, out);
        } else if (!client.get("id").getAsString().equals(form.get("client_id"))
                || !client.get("secret").getAsString().equals(form.get("client_secret"))) {
            out.addProperty("error", "invalid_client");
            out.addProperty("error_description", "unknown client id or secret");
            json(ex, 401, out);
        } else {
            String token = UUID.randomUUID().toString().replace("-", "");
            tokens.add(token);
            out.addProperty("access_token", token);
            out.addProperty("token_type", "bearer");
            // The answer names an expiry, but this stub never applies it: a token added to the set
            // stays valid until the server stops. Under OAuth 2.0, expires_in gives the token's
            // lifetime in seconds, after which it is no longer accepted.
            out.addProperty("expires_in", 2592000);
            json(ex, 200, out);
        }
    }

    private void image(HttpExchange ex) throws IOException {
        String op = ex.getRequestURI().getPath().substring("/image/".length());
        Map<String, String> form = form(ex);
        String token = form.get("access_token");
        if (token == null || !tokens.contains(token)) {
            json(ex, 401, imageError(110, "Access token invalid or no longer valid"));
            return;
        }
        byte[] in;
        BufferedImage src;
        try {
            in = Base64.getMimeDecoder().decode(form.getOrDefault("image", ""));
            src = ImageIO.read(new ByteArrayInputStream(in));
        } catch (IllegalArgumentException e) {
            src = null;
            in = new byte[0];
        }
        if (src == null) {
            json(ex, 400, imageError(216201, "image format error"));
            return;
        }
        BufferedImage rgb = new BufferedImage(src.getWidth(), src.getHeight(), BufferedImage.TYPE_INT_RGB);
        rgb.createGraphics().drawImage(src, 0, 0, null);
        BufferedImage out;
        switch (op) {
            case "contrast_enhance" -> out = contrastStretch(rgb);
            case "style_trans" -> {
                if (!"cartoon".equals(form.getOrDefault("option", "cartoon"))) {
                    json(ex, 400, imageError(216100, "unsupported option " + form.get("option")));
                    return;
                }
                out = posterize(rgb, 4);
            }
            case "dehaze" -> out = dehaze(rgb);
            case "txlshf" -> out = new ConvolveOp(new Kernel(3, 3, new float[]{0, -1, 0, -1, 5, -1, 0, -1, 0}),
                    ConvolveOp.EDGE_NO_OP, null).filter(rgb, null);
            case "txwsfd" -> out = scale2x(rgb);
            case "colourize" -> out = sepia(rgb);
            case "selfie_anime" -> out = anime(rgb);
            default -> {
                json(ex, 404, imageError(3, "unsupported operation " + op));
                return;
            }
        }
        boolean png = in.length > 3 && (in[0] & 0xff) == 0x89 && in[1] == 'P' && in[2] == 'N' && in[3] == 'G';
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        ImageIO.write(out, png ? "png" : "jpg", bytes);
        JsonObject answer = new JsonObject();
        answer.addProperty("log_id", ThreadLocalRandom.current().nextLong(1_000_000_000L, 1_000_000_000_000_000L));
        answer.addProperty("image", Base64.getEncoder().encodeToString(bytes.toByteArray()));
        json(ex, 200, answer);
    }

    private static JsonObject imageError(int code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("error_code", code);
        o.addProperty("error_msg", msg);
        return o;
    }

    // ---- pixel operations (TYPE_INT_RGB in, new image out) ----

    private interface Pixel {
        int apply(int r, int g, int b, int x, int y);
    }

    private static BufferedImage map(BufferedImage img, Pixel f) {
        BufferedImage out = new BufferedImage(img.getWidth(), img.getHeight(), BufferedImage.TYPE_INT_RGB);
        for (int y = 0; y < img.getHeight(); y++) {
            for (int x = 0; x < img.getWidth(); x++) {
                int p = img.getRGB(x, y);
                out.setRGB(x, y, f.apply(p >> 16 & 0xff, p >> 8 & 0xff, p & 0xff, x, y));
            }
        }
        return out;
    }

    private static int rgb(double r, double g, double b) {
        return clamp(r) << 16 | clamp(g) << 8 | clamp(b);
    }

    private static int clamp(double v) {
        return (int) Math.max(0, Math.min(255, Math.round(v)));
    }

    private static int luma(int p) {
        return ((p >> 16 & 0xff) * 299 + (p >> 8 & 0xff) * 587 + (p & 0xff) * 114) / 1000;
    }

    /** Each channel stretched from its own min..max to 0..255. */
    private static BufferedImage contrastStretch(BufferedImage img) {
        int[] lo = {255, 255, 255};
        int[] hi = {0, 0, 0};
        map(img, (r, g, b, x, y) -> {
            int[] c = {r, g, b};
            for (int i = 0; i < 3; i++) {
                lo[i] = Math.min(lo[i], c[i]);
                hi[i] = Math.max(hi[i], c[i]);
            }
            return 0;
        });
        return map(img, (r, g, b, x, y) -> rgb(stretch(r, lo[0], hi[0]), stretch(g, lo[1], hi[1]), stretch(b, lo[2], hi[2])));
    }

    private static double stretch(int v, int lo, int hi) {
        return hi > lo ? (v - lo) * 255.0 / (hi - lo) : v;
    }

    /** Cartoon look: each channel cut to a few flat levels. */
    private static BufferedImage posterize(BufferedImage img, int levels) {
        double step = 255.0 / (levels - 1);
        return map(img, (r, g, b, x, y) -> rgb(Math.round(r / step) * step, Math.round(g / step) * step, Math.round(b / step) * step));
    }

    /** Haze model I = J t + A (1 - t), A = white, t from the pixel's dark channel. */
    private static BufferedImage dehaze(BufferedImage img) {
        return map(img, (r, g, b, x, y) -> {
            double t = Math.max(0.3, 1 - 0.6 * Math.min(r, Math.min(g, b)) / 255.0);
            return rgb((r - 255) / t + 255, (g - 255) / t + 255, (b - 255) / t + 255);
        });
    }

    private static BufferedImage scale2x(BufferedImage img) {
        BufferedImage out = new BufferedImage(img.getWidth() * 2, img.getHeight() * 2, BufferedImage.TYPE_INT_RGB);
        Graphics2D g = out.createGraphics();
        g.setRenderingHint(RenderingHints.KEY_INTERPOLATION, RenderingHints.VALUE_INTERPOLATION_BICUBIC);
        g.drawImage(img, 0, 0, out.getWidth(), out.getHeight(), null);
        g.dispose();
        return out;
    }

    /** Colour from grey: a warm sepia tint. */
    private static BufferedImage sepia(BufferedImage img) {
        return map(img, (r, g, b, x, y) -> rgb(0.393 * r + 0.769 * g + 0.189 * b,
                0.349 * r + 0.686 * g + 0.168 * b, 0.272 * r + 0.534 * g + 0.131 * b));
    }

    /** Anime look: flat colours with dark outlines where the brightness changes sharply. */
    private static BufferedImage anime(BufferedImage img) {
        BufferedImage flat = posterize(img, 5);
        int w = img.getWidth();
        int h = img.getHeight();
        return map(flat, (r, g, b, x, y) -> {
            if (x == 0 || y == 0 || x == w - 1 || y == h - 1) {
                return rgb(r, g, b);
            }
            int gx = luma(img.getRGB(x + 1, y)) - luma(img.getRGB(x - 1, y));
            int gy = luma(img.getRGB(x, y + 1)) - luma(img.getRGB(x, y - 1));
            return gx * gx + gy * gy > 40 * 40 ? 0x202020 : rgb(r, g, b);
        });
    }

    // ---- plumbing ----

    private String origin(HttpExchange ex) {
        String host = ex.getRequestHeaders().getFirst("Host");
        return "http://" + (host != null ? host : "127.0.0.1:" + port());
    }

    private static String body(HttpExchange ex) throws IOException {
        return new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
    }

    /** Form fields of the body and the query string. */
    private static Map<String, String> form(HttpExchange ex) throws IOException {
        Map<String, String> out = new HashMap<>();
        String query = ex.getRequestURI().getRawQuery();
        for (String s : new String[]{query == null ? "" : query, body(ex)}) {
            for (String pair : s.split("&")) {
                int eq = pair.indexOf('=');
                if (eq > 0) {
                    out.put(URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8),
                            URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8));
                }
            }
        }
        return out;
    }

    private static String text(JsonObject o, String key) {
        JsonElement e = o.get(key);
        return e == null || e.isJsonNull() ? null : e.getAsString();
    }

    private static boolean same(JsonObject a, JsonObject b, String key) {
        return text(a, key) != null && text(a, key).equals(text(b, key));
    }

    private static String now() {
        return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
    }

    private static String html(String s) {
        return s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;");
    }

    private void answer(HttpExchange ex, int code, String message, JsonElement payload) throws IOException {
        JsonObject o = new JsonObject();
        o.addProperty("code", code);
        o.addProperty("message", message);
        o.add("data", payload);
        json(ex, 200, o);
    }

    private void json(HttpExchange ex, int status, JsonObject o) throws IOException {
        send(ex, status, "application/json; charset=utf-8", gson.toJson(o).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int status, String type, byte[] bytes) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        ex.sendResponseHeaders(status, bytes.length);
        try (OutputStream os = ex.getResponseBody()) {
            os.write(bytes);
        }
    }
}
