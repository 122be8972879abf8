package standin.publisher;

import com.caltanix.sdk.ContextConstantUtils;
import com.caltanix.sdk.utils.DeviceUtils;
import com.caltanix.sdk.utils.EncryptionUtils;
import com.caltanix.sdk.utils.RuntimeConstantsUtils;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * STAND-IN for the publisher's servers (account passport, payment, BI/RUM upload, config,
 * language files, short links), which can't be had. One plain HTTP server on loopback, started by
 * the tests and the start command; start() points the SDK config's "{server}" at it (system
 * property cgsdk.server). Each endpoint answers from the request's own parameters. Areas add the
 * endpoints their jobs call with register(path, endpoint); a path ending in "/" matches a prefix.
 */
public class PublisherServer {

    /** One request as the server received it. */
    public static class Exchange {
        public String method;
        public String path;
        public final Map<String, String> query = new LinkedHashMap<>();
        public final Map<String, String> form = new LinkedHashMap<>();
        public final Map<String, String> headers = new LinkedHashMap<>();
        public String body = "";

        /** A query or form parameter. */
        public String param(String name) {
            return query.containsKey(name) ? query.get(name) : form.get(name);
        }

        /** Whether the Authorization header is the SDK signature of the form parameters. */
        public boolean signed() {
            return EncryptionUtils.makeSignatureV3(form).equals(headers.get("Authorization"));
        }
    }

    public static class Reply {
        public final int status;
        public final String body;
        public byte[] bytes;

        public Reply(int status, String body) {
            this.status = status;
            this.body = body;
        }

        public static Reply bytes(byte[] data) {
            Reply reply = new Reply(200, "");
            reply.bytes = data;
            return reply;
        }

        public static Reply json(JSONObject json) {
            return new Reply(200, json.toString());
        }
    }

    public interface Endpoint {
        Reply answer(Exchange request) throws Exception;
    }

    private static final Map<String, Endpoint> endpoints = new ConcurrentHashMap<>();
    private static final Map<String, String> webBundles = new ConcurrentHashMap<>();
    private static final List<Exchange> received = Collections.synchronizedList(new ArrayList<Exchange>());
    private static HttpServer server;

    static {
        register("/rum/collect", PublisherServer::rumCollect);
        register("/web/version_info", PublisherServer::webVersionInfo);
        register("/web/bundle/", PublisherServer::webBundle);
        register("/resource/", PublisherServer::languageResource);
        PaymentEndpoints.register();
        PassportServer.install();
    }

    /** Publishes a version of a web app's bundle (tests). */
    public static void publishWebBundle(String webAppName, String version) {
        webBundles.put(webAppName, version);
    }

    public static void register(String path, Endpoint endpoint) {
        endpoints.put(path, endpoint);
    }

    /** Starts the server once; returns its base URL ("http://127.0.0.1:port"). */
    public static synchronized String start() throws Exception {
        if (server == null) {
            server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            server.createContext("/", PublisherServer::handle);
            server.start();
        }
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        System.setProperty(RuntimeConstantsUtils.SERVER_PROPERTY, base);
        return base;
    }

    /** Every request received so far, oldest first. */
    public static List<Exchange> received() {
        synchronized (received) {
            return new ArrayList<>(received);
        }
    }

    private static void handle(HttpExchange http) {
        try {
            Exchange request = new Exchange();
            request.method = http.getRequestMethod();
            request.path = http.getRequestURI().getPath();
            parse(http.getRequestURI().getRawQuery(), request.query);
            for (String name : http.getRequestHeaders().keySet()) {
                request.headers.put(name, http.getRequestHeaders().getFirst(name));
            }
            request.body = read(http.getRequestBody());
            String type = http.getRequestHeaders().getFirst("Content-Type");
            if (type != null && type.startsWith("application/x-www-form-urlencoded")) {
                parse(request.body, request.form);
            }
            received.add(request);
            Endpoint endpoint = find(request.path);
            Reply reply = endpoint == null ? new Reply(404, "{\"status\":404,\"msg\":\"no such endpoint\"}")
                    : endpoint.answer(request);
            byte[] bytes = reply.bytes != null ? reply.bytes : reply.body.getBytes(StandardCharsets.UTF_8);
            http.getResponseHeaders().set("Content-Type", reply.bytes != null ? "application/zip"
                    : reply.body.startsWith("{") ? "application/json; charset=utf-8" : "text/plain; charset=utf-8");
            http.sendResponseHeaders(reply.status, bytes.length == 0 ? -1 : bytes.length);
            try (OutputStream out = http.getResponseBody()) {
                out.write(bytes);
            }
        } catch (Exception e) {
            e.printStackTrace();
            try {
                http.sendResponseHeaders(500, -1);
            } catch (Exception ignored) {
                // the client went away
            }
        } finally {
            http.close();
        }
    }

    private static Endpoint find(String path) {
        Endpoint exact = endpoints.get(path);
        if (exact != null) {
            return exact;
        }
        String best = null;
        for (String key : endpoints.keySet()) {
            if (key.endsWith("/") && path.startsWith(key) && (best == null || key.length() > best.length())) {
                best = key;
            }
        }
        return best == null ? null : endpoints.get(best);
    }

    private static void parse(String text, Map<String, String> into) throws Exception {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            into.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
        }
    }

    private static String read(InputStream in) throws Exception {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        int n;
        while ((n = in.read(buffer)) != -1) {
            out.write(buffer, 0, n);
        }
        return out.toString("UTF-8");
    }

    /** The app key the publisher issued for a RUM app id (from the SDK config), or null. */
    private static String rumKey(String tag) {
        JSONObject rum = ContextConstantUtils.getConfig().optJSONObject("rum");
        if (rum == null || tag == null) {
            return null;
        }
        for (String idName : new String[]{"app_id", "payment_app_id", "anr_app_id", "alarm_app_id"}) {
            if (tag.equals(rum.optString(idName))) {
                return rum.optString(idName.replace("_id", "_key"));
            }
        }
        return null;
    }

    /**
     * RUM/BI upload: query tag, timestamp, num, signature; body = num lines. 403 for an unknown
     * tag or a wrong signature, 400 when num is not the line count, else 200.
     */
    private static Reply rumCollect(Exchange request) {
        String tag = request.param("tag");
        String key = rumKey(tag);
        if (key == null || !DeviceUtils.makeSignature(tag, request.param("timestamp"), key).equals(request.param("signature"))) {
            return new Reply(403, "forbidden");
        }
        int lines = request.body.isEmpty() ? 0 : request.body.split("\n").length;
        if (!String.valueOf(lines).equals(request.param("num"))) {
            return new Reply(400, "num " + request.param("num") + " but " + lines + " lines");
        }
        return new Reply(200, "ok " + lines);
    }

    /**
     * Web bundle version: the published version of the app, else the one the client holds, with
     * the address of its zip.
     */
    private static Reply webVersionInfo(Exchange request) throws Exception {
        if (!request.signed()) {
            return Reply.json(new JSONObject().put("status", 0).put("msg", "signature mismatch"));
        }
        String app = request.param("web_app_name");
        String version = webBundles.containsKey(app) ? webBundles.get(app) : request.param("sdk_web_version");
        JSONObject data = new JSONObject()
                .put("web_app_name", app)
                .put("sdk_web_version", version)
                .put("web_cdn_url", "http://" + request.headers.get("Host") + "/web/bundle/" + app + "/" + version + ".zip");
        return Reply.json(new JSONObject().put("status", 1).put("msg", "ok").put("data", data));
    }

    /** /web/bundle/<app>/<version>.zip: a zip holding dist/index.html that names the app and version. */
    private static Reply webBundle(Exchange request) throws Exception {
        String[] parts = request.path.split("/");
        String app = parts[3];
        String version = parts[4].replace(".zip", "");
        ByteArrayOutputStream zip = new ByteArrayOutputStream();
        try (ZipOutputStream out = new ZipOutputStream(zip)) {
            out.putNextEntry(new ZipEntry("dist/index.html"));
            out.write(("<html><body>" + app + " " + version + "</body></html>").getBytes(StandardCharsets.UTF_8));
            out.closeEntry();
        }
        return Reply.bytes(zip.toByteArray());
    }

    /**
     * Language files: /resource/<model>/<env>/config.json gives the current hash of the model;
     * /resource/<model>/<env>/<hash>/android/<lang>/language_code.json the strings in that language.
     */
    private static Reply languageResource(Exchange request) throws Exception {
        String[] parts = request.path.split("/");
        if (parts.length == 5 && "config.json".equals(parts[4])) {
            return Reply.json(new JSONObject().put("resource", DeviceUtils.md5(parts[2] + "/" + parts[3])));
        }
        if (parts.length == 8 && "language_code.json".equals(parts[7])) {
            String lang = "[" + parts[6] + "] ";
            return Reply.json(new JSONObject().put("networkError", lang + "Network error")
                    .put("retry", lang + "Retry").put("newMsgAlert", lang + "New message")
                    .put("viewDetail", lang + "View details"));
        }
        return new Reply(404, "{\"status\":404,\"msg\":\"no such resource\"}");
    }
}
