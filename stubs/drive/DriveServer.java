// Stand-in for the Google Drive server (it can't be reached from here): a small HTTP server on
// 127.0.0.1 that keeps files in memory and answers the Drive v3 requests the app makes: list the
// files of the app's folder (by created time, as the request orders and pages them), upload a file with its metadata (multipart) and
// download a file's content (alt=media). The app's "drive_root_url" setting points at it.
package drive;

import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.UUID;
import java.util.zip.GZIPInputStream;

public class DriveServer {
    private static final Gson GSON = new Gson();

    private final HttpServer server;
    private final Map<String, StoredFile> files = new LinkedHashMap<>();

    private static class StoredFile {
        String id;
        String name;
        String createdTime;
        Map<String, String> appProperties;
        byte[] content;
    }

    public DriveServer() throws IOException {
        server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.createContext("/", this::handle);
        server.start();
    }

    /** The root URL to give the Drive client. */
    public String getRootUrl() {
        return "http://127.0.0.1:" + server.getAddress().getPort() + "/";
    }

    public void stop() {
        server.stop(0);
    }

    private void handle(HttpExchange exchange) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String query = exchange.getRequestURI().getRawQuery();
        try {
            if (exchange.getRequestMethod().equals("POST") && path.equals("/upload/drive/v3/files")) {
                reply(exchange, 200, "application/json", GSON.toJson(describe(upload(exchange))).getBytes(StandardCharsets.UTF_8));
            } else if (exchange.getRequestMethod().equals("GET") && path.equals("/drive/v3/files")) {
                reply(exchange, 200, "application/json", list(query).getBytes(StandardCharsets.UTF_8));
            } else if (exchange.getRequestMethod().equals("GET") && path.startsWith("/drive/v3/files/")
                    && query != null && query.contains("alt=media")) {
                StoredFile file;
                synchronized (files) {
                    file = files.get(path.substring("/drive/v3/files/".length()));
                }
                if (file == null) {
                    reply(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
                } else {
                    reply(exchange, 200, "application/octet-stream", file.content);
                }
            } else {
                // A GET of a file without alt=media gets 404 here, unlike Drive, which returns
                // that file's metadata.
                reply(exchange, 404, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
            }
        } catch (RuntimeException e) {
            // Bad requests get status 400 with an empty JSON object here, while Drive's error
            // replies carry an error object.
            reply(exchange, 400, "application/json", "{}".getBytes(StandardCharsets.UTF_8));
        }
    }

    /** Reads a multipart/related upload (gzipped or not): the metadata in JSON, then the content. */
    private StoredFile upload(HttpExchange exchange) throws IOException {
        String contentType = exchange.getRequestHeaders().getFirst("Content-Type");
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9).replace("\"", "");
        InputStream body = exchange.getRequestBody();
        if ("gzip".equals(exchange.getRequestHeaders().getFirst("Content-Encoding"))) {
            body = new GZIPInputStream(body);
        }
        List<byte[]> parts = split(readAll(body), boundary.getBytes(StandardCharsets.ISO_8859_1));
        JsonObject metadata = GSON.fromJson(new String(body(parts.get(0)), StandardCharsets.UTF_8), JsonObject.class);
        StoredFile file = new StoredFile();
        file.id = UUID.randomUUID().toString();
        file.name = metadata.has("name") ? metadata.get("name").getAsString() : file.id;
        // Only name and appProperties of the metadata are kept; parents, mimeType and the rest are
        // dropped, unlike Drive, which stores them.
        file.appProperties = new LinkedHashMap<>();
        if (metadata.has("appProperties")) {
            metadata.getAsJsonObject("appProperties").entrySet()
                    .forEach(e -> file.appProperties.put(e.getKey(), e.getValue().getAsString()));
        }
        SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSS'Z'", Locale.US);
        format.setTimeZone(TimeZone.getTimeZone("UTC"));
        file.createdTime = format.format(new Date());
        file.content = body(parts.get(1));
        synchronized (files) {
            files.put(file.id, file);
        }
        return file;
    }

    /** The files by created time, following the request's orderBy ("createdTime" or "createdTime desc") and pageSize. */
    private String list(String query) {
        Map<String, String> parameters = new LinkedHashMap<>();
        for (String parameter : query == null ? new String[0] : query.split("&")) {
            String[] pair = parameter.split("=", 2);
            parameters.put(pair[0], pair.length > 1 ? URLDecoder.decode(pair[1], StandardCharsets.UTF_8) : "");
        }
        List<Map<String, Object>> described = new ArrayList<>();
        synchronized (files) {
            for (StoredFile file : files.values()) {
                described.add(describe(file));
            }
        }
        described.sort(Comparator.comparing(file -> (String) file.get("createdTime")));
        // Any orderBy ending in " desc" reverses the createdTime order here, even one naming
        // another key, which Drive would sort by.
        if (parameters.getOrDefault("orderBy", "").endsWith(" desc")) {
            Collections.reverse(described);
        }
        int pageSize = Integer.parseInt(parameters.getOrDefault("pageSize", "100"));
        Map<String, Object> answer = new LinkedHashMap<>();
        answer.put("files", described.subList(0, Math.min(pageSize, described.size())));
        return GSON.toJson(answer);
    }

    private static Map<String, Object> describe(StoredFile file) {
        // Every file gets this same set of fields whatever the request's fields parameter asks
        // for, unlike Drive, which returns only the requested fields.
        Map<String, Object> description = new LinkedHashMap<>();
        description.put("id", file.id);
        description.put("name", file.name);
        description.put("createdTime", file.createdTime);
        // Drive writes sizes as JSON strings.
        description.put("size", String.valueOf(file.content.length));
        description.put("appProperties", file.appProperties);
        return description;
    }

    /** The parts between the boundaries, each with its headers. */
    private static List<byte[]> split(byte[] body, byte[] boundary) {
        List<byte[]> parts = new ArrayList<>();
        int start = indexOf(body, boundary, 0);
        while (start >= 0) {
            int from = start + boundary.length;
            int next = indexOf(body, boundary, from);
            if (next < 0) {
                break;
            }
            // Each part starts after the boundary's line end and ends before the next one's.
            int partStart = from + 2;
            int partEnd = next - 2;
            byte[] part = new byte[Math.max(0, partEnd - partStart)];
            System.arraycopy(body, partStart, part, 0, part.length);
            parts.add(part);
            start = next;
        }
        return parts;
    }

    /** A part without its headers. */
    private static byte[] body(byte[] part) {
        int start = indexOf(part, "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1), 0) + 4;
        byte[] body = new byte[part.length - start];
        System.arraycopy(part, start, body, 0, body.length);
        return body;
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = from; i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int read = in.read(buffer); read > 0; read = in.read(buffer)) {
            out.write(buffer, 0, read);
        }
        return out.toByteArray();
    }

    private static void reply(HttpExchange exchange, int status, String type, byte[] body) throws IOException {
        exchange.getResponseHeaders().set("Content-Type", type);
        exchange.sendResponseHeaders(status, body.length);
        try (OutputStream out = exchange.getResponseBody()) {
            out.write(body);
        }
    }
}
