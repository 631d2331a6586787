package com.jalralor.snacks.server;

import com.google.gson.JsonObject;
import com.jalralor.libs.network.AESCoder;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Inet6Address;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.time.Clock;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.zip.CRC32;
import java.util.zip.DeflaterOutputStream;

/**
 * Stand-in for the app's backend, for development and tests only (a test source root; it ships in
 * nothing). It speaks the app's protocol: a POST to BASE + path whose body is the AESCoder-encrypted
 * JSON {"common":{...},"data":{...}}, answered by the encrypted envelope {status, text, data}
 * (200 = OK, 401 = login needed). Its state lives in memory, seeded from stubs/server/seed.json.
 * It also takes the multipart image upload (POST /image/commons/upload, plain JSON reply
 * {"status":1,"data":url}) and serves GET of uploaded images, of the placeholder images its seed
 * names (/img/NAME.png, solid colours) and of the small web pages its data links (/h5/...).
 * It listens on the loopback address only.
 */
public final class SnacksServer {
    private final HttpServer http;
    private final ExecutorService pool;
    private final Api api;
    private final String url;
    private final Map<String, byte[]> uploads = new ConcurrentHashMap<>();
    private final Map<String, byte[]> pngs = new ConcurrentHashMap<>();
    private volatile boolean log = Boolean.getBoolean("snacks.server.log");

    private SnacksServer(int port, String seedText) throws IOException {
        InetAddress loopback = InetAddress.getLoopbackAddress();
        http = HttpServer.create(new InetSocketAddress(loopback, port), 0);
        String host = loopback instanceof Inet6Address ? "[" + loopback.getHostAddress() + "]" : loopback.getHostAddress();
        url = "http://" + host + ":" + http.getAddress().getPort();
        api = new Api(seedText, url);
        pool = Executors.newCachedThreadPool(r -> {
            Thread t = new Thread(r, "snacks-server");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle);
        http.start();
    }

    /** Starts a server on the given port of 127.0.0.1 (0 = a free port) with the default seed. */
    public static SnacksServer start(int port) throws IOException {
        return start(port, null);
    }

    /**
     * Starts a server seeded from the given file; null finds the seed: the system property
     * snacks.server.seed, else stubs/server/seed.json under the working directory or a parent of
     * it, else /seed.json on the class path.
     */
    public static SnacksServer start(int port, Path seed) throws IOException {
        return new SnacksServer(port, readSeed(seed));
    }

    /** The base URL, e.g. http://127.0.0.1:PORT: the value of the app's snacks.server setting. */
    public String url() {
        return url;
    }

    public void stop() {
        http.stop(0);
        pool.shutdownNow();
    }

    /** Sets the clock that opening hours, expiry and order progress read (tests). */
    public void setClock(Clock clock) {
        api.clock = clock;
    }

    /** The code last sent to a mobile by SMS or voice call and not yet used, or null. */
    public String lastSmsCode(String mobile) {
        return api.lastCode(mobile);
    }

    /** Prints each API call and its status on the console. */
    public void setLogging(boolean on) {
        log = on;
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : Integer.getInteger("snacks.server.port", 0);
        SnacksServer server = start(port);
        server.setLogging(true);
        System.out.println("SnacksServer listening on " + server.url());
        System.out.println("Start the app with -Dsnacks.server=" + server.url());
        Thread.currentThread().join();
    }

    static String readSeed(Path seed) throws IOException {
        if (seed == null && System.getProperty("snacks.server.seed") != null) {
            seed = Paths.get(System.getProperty("snacks.server.seed"));
        }
        for (Path dir = Paths.get("").toAbsolutePath(); seed == null && dir != null; dir = dir.getParent()) {
            Path p = dir.resolve("stubs/server/seed.json");
            if (Files.isRegularFile(p)) {
                seed = p;
            }
        }
        if (seed != null) {
            return new String(Files.readAllBytes(seed), StandardCharsets.UTF_8);
        }
        try (InputStream in = SnacksServer.class.getResourceAsStream("/seed.json")) {
            if (in == null) {
                throw new FileNotFoundException("seed.json: set -Dsnacks.server.seed=PATH");
            }
            return new String(readAll(in), StandardCharsets.UTF_8);
        }
    }

    // ---------------------------------------------------------------- HTTP

    private void handle(HttpExchange ex) throws IOException {
        try {
            String path = ex.getRequestURI().getPath();
            String method = ex.getRequestMethod();
            if (method.equals("GET") || method.equals("HEAD")) {
                get(ex, path, ex.getRequestURI().getRawQuery());
                return;
            }
            if (!method.equals("POST")) {
                send(ex, 405, "text/plain", "method not allowed".getBytes(StandardCharsets.UTF_8));
                return;
            }
            byte[] body = readAll(ex.getRequestBody());
            if (path.equals("/image/commons/upload")) {
                upload(ex, body);
                return;
            }
            JsonObject request;
            try {
                request = Model.GSON.fromJson(new String(AESCoder.decrypt(body), StandardCharsets.UTF_8), JsonObject.class);
            } catch (IOException | RuntimeException e) {
                send(ex, 400, "text/plain", "body is not an encrypted JSON object".getBytes(StandardCharsets.UTF_8));
                return;
            }
            JsonObject reply = api.dispatch(path, request == null ? new JsonObject() : request);
            if (reply == null) {
                send(ex, 404, "text/plain", ("no endpoint " + path).getBytes(StandardCharsets.UTF_8));
                return;
            }
            if (log) {
                System.out.println("POST " + path + " -> " + reply.get("status") + " " + Model.str(reply, "text"));
            }
            send(ex, 200, "application/octet-stream", AESCoder.encrypt(ascii(Model.GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8)));
        } catch (Exception e) {
            e.printStackTrace();
            send(ex, 500, "text/plain", String.valueOf(e).getBytes(StandardCharsets.UTF_8));
        } finally {
            ex.close();
        }
    }

    private void get(HttpExchange ex, String path, String query) throws IOException {
        if (path.startsWith("/img/") && path.endsWith(".png")) {
            String name = path.substring(5, path.length() - 4);
            int[] spec = api.images.get(name);
            if (spec != null) {
                send(ex, 200, "image/png", pngs.computeIfAbsent(name, n -> png(spec[1], spec[2], spec[0])));
                return;
            }
        } else if (path.startsWith("/upload/")) {
            byte[] image = uploads.get(path.substring(8));
            if (image != null) {
                boolean isPng = image.length > 4 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G';
                send(ex, 200, isPng ? "image/png" : "image/jpeg", image);
                return;
            }
        } else {
            String html = api.webPage(path, query);
            if (html != null) {
                send(ex, 200, "text/html; charset=utf-8", html.getBytes(StandardCharsets.UTF_8));
                return;
            }
        }
        send(ex, 404, "text/plain", ("not found " + path).getBytes(StandardCharsets.UTF_8));
    }

    private static void send(HttpExchange ex, int code, String type, byte[] body) throws IOException {
        ex.getResponseHeaders().set("Content-Type", type);
        boolean head = ex.getRequestMethod().equals("HEAD");
        ex.sendResponseHeaders(code, head ? -1 : body.length);
        if (!head) {
            try (OutputStream out = ex.getResponseBody()) {
                out.write(body);
            }
        }
    }

    /**
     * JSON with every non-ASCII character written as a backslash-u escape: the app decodes replies with the
     * platform's default charset, so an all-ASCII reply reads the same under any of them.
     */
    static String ascii(String json) {
        StringBuilder b = new StringBuilder(json.length() + 64);
        for (int i = 0; i < json.length(); i++) {
            char ch = json.charAt(i);
            if (ch < 0x80) {
                b.append(ch);
            } else {
                b.append(String.format("\\u%04x", (int) ch));
            }
        }
        return b.toString();
    }

    static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    // ---------------------------------------------------------------- image upload

    /** multipart/form-data with the parts model (text) and image (file), as UploadUtils sends it */
    private void upload(HttpExchange ex, byte[] body) throws IOException {
        Map<String, byte[]> parts = multipart(ex.getRequestHeaders().getFirst("Content-Type"), body);
        byte[] image = parts.get("image");
        String model = parts.containsKey("model") ? new String(parts.get("model"), StandardCharsets.UTF_8).trim() : "";
        JsonObject reply;
        if (model.isEmpty()) {
            reply = Model.obj("status", 0, "text", "缺少model");
        } else if (image == null || image.length == 0) {
            reply = Model.obj("status", 0, "text", "没有收到图片");
        } else {
            String id = model.replaceAll("[^A-Za-z0-9_]", "") + "/" + UUID.randomUUID().toString().replace("-", "")
                    + (image.length > 4 && image[1] == 'P' && image[2] == 'N' && image[3] == 'G' ? ".png" : ".jpg");
            uploads.put(id, image);
            reply = Model.obj("status", 1, "data", url + "/upload/" + id);
        }
        if (log) {
            System.out.println("POST /image/commons/upload -> " + reply);
        }
        send(ex, 200, "application/json; charset=utf-8", ascii(Model.GSON.toJson(reply)).getBytes(StandardCharsets.UTF_8));
    }

    static Map<String, byte[]> multipart(String contentType, byte[] body) {
        Map<String, byte[]> parts = new HashMap<>();
        if (contentType == null || !contentType.contains("boundary=")) {
            return parts;
        }
        String boundary = contentType.substring(contentType.indexOf("boundary=") + 9).split(";")[0].trim().replace("\"", "");
        // ISO-8859-1 maps each byte to one char, so binary parts survive the split
        String text = new String(body, StandardCharsets.ISO_8859_1);
        for (String part : text.split("--" + java.util.regex.Pattern.quote(boundary))) {
            int headerEnd = part.indexOf("\r\n\r\n");
            if (headerEnd < 0) {
                continue;
            }
            String headers = part.substring(0, headerEnd);
            java.util.regex.Matcher name = java.util.regex.Pattern.compile("name=\"([^\"]*)\"").matcher(headers);
            if (!name.find()) {
                continue;
            }
            String content = part.substring(headerEnd + 4);
            if (content.endsWith("\r\n")) {
                content = content.substring(0, content.length() - 2);
            }
            parts.put(name.group(1), content.getBytes(StandardCharsets.ISO_8859_1));
        }
        return parts;
    }

    // ---------------------------------------------------------------- placeholder PNG

    /** A solid-colour RGB PNG. */
    static byte[] png(int width, int height, int rgb) {
        try {
            ByteArrayOutputStream raw = new ByteArrayOutputStream();
            try (DeflaterOutputStream z = new DeflaterOutputStream(raw)) {
                byte[] row = new byte[1 + width * 3];
                for (int x = 0; x < width; x++) {
                    row[1 + x * 3] = (byte) (rgb >> 16);
                    row[2 + x * 3] = (byte) (rgb >> 8);
                    row[3 + x * 3] = (byte) rgb;
                }
                for (int y = 0; y < height; y++) {
                    z.write(row);
                }
            }
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            DataOutputStream d = new DataOutputStream(out);
            d.write(new byte[]{(byte) 0x89, 'P', 'N', 'G', '\r', '\n', 0x1A, '\n'});
            ByteArrayOutputStream ihdr = new ByteArrayOutputStream();
            DataOutputStream h = new DataOutputStream(ihdr);
            h.writeInt(width);
            h.writeInt(height);
            h.write(new byte[]{8, 2, 0, 0, 0});
            chunk(d, "IHDR", ihdr.toByteArray());
            chunk(d, "IDAT", raw.toByteArray());
            chunk(d, "IEND", new byte[0]);
            return out.toByteArray();
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private static void chunk(DataOutputStream d, String type, byte[] data) throws IOException {
        byte[] t = type.getBytes(StandardCharsets.US_ASCII);
        d.writeInt(data.length);
        d.write(t);
        d.write(data);
        CRC32 crc = new CRC32();
        crc.update(t);
        crc.update(data);
        d.writeInt((int) crc.getValue());
    }
}
