// Stand-in for the app's own REST API server, which can't be had here: a small working server on
// the JDK's HttpServer, bound to 127.0.0.1, that keeps everything in memory (Store). It serves the
// endpoints the app calls (/v2/..., the discover pages and card dismissal, the blog's CMS entries
// and the images the photo and user JSON point at) with the methods, parameters and JSON shapes
// the app's request layer and model parsers use, computing each answer from the store and the
// request. A sign-in gives a token that later calls carry as "Authorization: Bearer <token>".
// Errors come back as {"error": kind, "message": text, "code": status} with the HTTP status.
// pointAppAtThis() sets the app's host settings (system properties) to this server.
package com.obvitro.standin;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UncheckedIOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CountDownLatch;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ApiServer {

    /** The app's API host setting (ObviTro.apiHost). */
    public static final String HOST_PROPERTY = "obvitro.api.host";
    /** The app's image host setting (com.obvitro.sdk.Utils.photoPath). */
    public static final String CDN_PROPERTY = "obvitro.cdn.host";
    /** The blog's CMS settings (Contentful). */
    public static final String CMS_URL_PROPERTY = "contentful_base_url";
    public static final String CMS_TOKEN_PROPERTY = "contentful_access_token";
    /** Where the CMS space sits on this server. */
    public static final String CMS_PATH = "/cms/spaces/standin/environments/master";

    private final Store store;
    private final HttpServer server;
    private final ExecutorService executor;
    private final Routes routes;

    private ApiServer(Store store, HttpServer server, ExecutorService executor) {
        this.store = store;
        this.server = server;
        this.executor = executor;
        this.routes = new Routes(store, this);
    }

    /**
     * Starts a server on 127.0.0.1 (port 0: any free port) with a store filled from the data file,
     * or empty without one.
     */
    public static ApiServer start(int port, File dataFileOrNull) {
        try {
            Store store = new Store();
            if (dataFileOrNull != null) store.load(dataFileOrNull);
            HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
            ExecutorService executor = Executors.newFixedThreadPool(4, r -> {
                Thread thread = new Thread(r, "api-standin");
                thread.setDaemon(true);
                return thread;
            });
            ApiServer api = new ApiServer(store, server, executor);
            server.createContext("/", api::handle);
            server.setExecutor(executor);
            server.start();
            return api;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    /** Base URL of the server, in the form the API host setting takes. */
    public String url() {
        return "http://127.0.0.1:" + server.getAddress().getPort();
    }

    /** Points the app's API, image and CMS settings at this server. */
    public void pointAppAtThis() {
        System.setProperty(HOST_PROPERTY, url());
        System.setProperty(CDN_PROPERTY, url() + "/");
        System.setProperty(CMS_URL_PROPERTY, url() + CMS_PATH);
        System.setProperty(CMS_TOKEN_PROPERTY, store.cmsAccessToken);
    }

    public Store store() {
        return store;
    }

    public void stop() {
        server.stop(0);
        executor.shutdownNow();
    }

    /**
     * [port] [data.json]: serves until the process is killed.
     */
    public static void main(String[] args) throws InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
        ApiServer api = start(port, args.length > 1 ? new File(args[1]) : null);
        System.out.println("API stand-in at " + api.url() + " (" + api.store.users.size() + " users, "
                + api.store.photos.size() + " photos)");
        new CountDownLatch(1).await();
    }

    //
    // requests
    //

    /** A failed call: the HTTP status, a short kind and the message. */
    static class ApiError extends RuntimeException {
        final int status;
        final String kind;

        ApiError(int status, String kind, String message) {
            super(message);
            this.status = status;
            this.kind = kind;
        }
    }

    /** A file part of a multipart body. */
    static class Part {
        String name;
        String filename;
        byte[] data;
    }

    /** Bytes served as they are, e.g. an image. */
    static class Bytes {
        final byte[] data;
        final String type;

        Bytes(byte[] data, String type) {
            this.data = data;
            this.type = type;
        }
    }

    /** One request: method, path, the parameters from the query, a form, a JSON or a multipart body. */
    static class Call {
        String method;
        String path;
        List<String> segments;
        final Map<String, String> params = new LinkedHashMap<>();
        JsonObject json;
        final Map<String, Part> parts = new LinkedHashMap<>();
        String token;
        Store.User viewer;

        String param(String key) {
            return params.get(key);
        }

        String param(String key, String fallback) {
            String value = params.get(key);
            return value == null ? fallback : value;
        }

        int intParam(String key, int fallback) {
            try {
                return Integer.parseInt(params.get(key).trim());
            } catch (RuntimeException e) {
                return fallback;
            }
        }

        boolean flag(String key) {
            String value = params.get(key);
            return "1".equals(value) || "true".equalsIgnoreCase(value);
        }

        /** The signed-in user; a call without one fails with 401. */
        Store.User me() {
            if (viewer == null) throw new ApiError(401, "unauthorized", "Please sign in.");
            return viewer;
        }
    }

    private void handle(HttpExchange exchange) throws IOException {
        int status = 200;
        byte[] out;
        String type = "application/json; charset=UTF-8";
        try {
            Call call = read(exchange);
            Object result;
            synchronized (store) {
                result = routes.handle(call);
            }
            if (result instanceof Bytes) {
                out = ((Bytes) result).data;
                type = ((Bytes) result).type;
            } else {
                out = result.toString().getBytes(StandardCharsets.UTF_8);
            }
        } catch (ApiError e) {
            status = e.status;
            JsonObject error = new JsonObject();
            error.addProperty("error", e.kind);
            error.addProperty("message", e.getMessage());
            error.addProperty("code", e.status);
            out = error.toString().getBytes(StandardCharsets.UTF_8);
        } catch (RuntimeException e) {
            status = 500;
            JsonObject error = new JsonObject();
            error.addProperty("error", "server_error");
            error.addProperty("message", String.valueOf(e));
            error.addProperty("code", 500);
            out = error.toString().getBytes(StandardCharsets.UTF_8);
        }
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.getResponseHeaders().set("Cache-Control", "no-store");
        exchange.sendResponseHeaders(status, out.length == 0 ? -1 : out.length);
        try (OutputStream body = exchange.getResponseBody()) {
            body.write(out);
        }
    }

    private static Call read(HttpExchange exchange) throws IOException {
        Call call = new Call();
        call.method = exchange.getRequestMethod().toUpperCase();
        call.path = exchange.getRequestURI().getRawPath();
        call.segments = new ArrayList<>();
        for (String segment : call.path.split("/")) {
            if (!segment.isEmpty()) call.segments.add(URLDecoder.decode(segment, "UTF-8"));
        }
        form(exchange.getRequestURI().getRawQuery(), call.params);
        String auth = exchange.getRequestHeaders().getFirst("Authorization");
        if (auth != null && auth.regionMatches(true, 0, "Bearer ", 0, 7)) call.token = auth.substring(7).trim();

        byte[] body = readAll(exchange.getRequestBody());
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        contentType = contentType == null ? "" : contentType;
        if (body.length == 0) return call;
        if (contentType.startsWith("multipart/form-data")) {
            multipart(body, contentType, call);
        } else if (contentType.startsWith("application/json") || body[0] == '{') {
            JsonElement json = JsonParser.parseString(new String(body, StandardCharsets.UTF_8));
            if (json.isJsonObject()) {
                call.json = json.getAsJsonObject();
                for (Map.Entry<String, JsonElement> e : call.json.entrySet()) {
                    if (e.getValue().isJsonPrimitive()) call.params.put(e.getKey(), e.getValue().getAsString());
                }
            }
        } else {
            form(new String(body, StandardCharsets.UTF_8), call.params);
        }
        return call;
    }

    private static void form(String encoded, Map<String, String> params) throws IOException {
        if (encoded == null || encoded.isEmpty()) return;
        for (String pair : encoded.split("&")) {
            if (pair.isEmpty()) continue;
            int eq = pair.indexOf('=');
            String key = URLDecoder.decode(eq < 0 ? pair : pair.substring(0, eq), "UTF-8");
            params.put(key, eq < 0 ? "" : URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
        }
    }

    /** Text parts become parameters, file parts go to call.parts. */
    private static void multipart(byte[] body, String contentType, Call call) {
        String boundary = contentType.replaceAll(".*boundary=\"?([^\";]+)\"?.*", "$1");
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        int start = indexOf(body, delimiter, 0);
        while (start >= 0) {
            int headersStart = start + delimiter.length + 2;
            int next = indexOf(body, delimiter, headersStart);
            if (next < 0 || headersStart >= body.length) break;
            int headersEnd = indexOf(body, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), headersStart);
            if (headersEnd < 0 || headersEnd > next) break;
            String headers = new String(body, headersStart, headersEnd - headersStart, StandardCharsets.UTF_8);
            byte[] data = Arrays.copyOfRange(body, headersEnd + 4, Math.max(headersEnd + 4, next - 2));
            String name = headers.replaceAll("(?s).*\\bname=\"([^\"]*)\".*", "$1");
            if (headers.contains("filename=")) {
                Part part = new Part();
                part.name = name;
                part.filename = headers.replaceAll("(?s).*filename=\"([^\"]*)\".*", "$1");
                part.data = data;
                call.parts.put(name, part);
            } else {
                call.params.put(name, new String(data, StandardCharsets.UTF_8));
            }
            start = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) if (data[i + j] != pattern[j]) continue outer;
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
