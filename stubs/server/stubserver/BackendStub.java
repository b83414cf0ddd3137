// Stand-in for the app's back-end servers (not available): an HTTP server on 127.0.0.1 that answers
// each request with the file <data folder>/<request path>.json (404 where there is none) and records
// every request. Config reads its address from the system property "lorrato.server".
package stubserver;

import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Each answer depends only on the request path, with leading slashes removed and the query left
 * out: the method, query and form fields are recorded for requests() and last() but never change
 * which file is sent. The overlay folder is searched first, so a file written by answer() wins
 * over the same path in any data folder. start(0) takes a free port, and the system property then
 * carries the port actually bound.
 */
public class BackendStub {

    /** One request as the app sent it: its path, its form or multipart fields, its raw body. */
    public static class Request {
        public final String path;
        public final Map<String, String> form;
        public final String body;

        Request(String path, Map<String, String> form, String body) {
            this.path = path;
            this.form = form;
            this.body = body;
        }
    }

    private final List<File> mFolders = new ArrayList<>();
    private final List<Request> mRequests = Collections.synchronizedList(new ArrayList<>());
    private final File mOverlay;
    private HttpServer mServer;

    /** Answers from the overlay folder first (see answer), then from the given data folders. */
    public BackendStub(File... dataFolders) throws IOException {
        mOverlay = Files.createTempDirectory("stub-overlay").toFile();
        mFolders.add(mOverlay);
        Collections.addAll(mFolders, dataFolders);
    }

    public BackendStub start(int port) throws IOException {
        mServer = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        mServer.createContext("/", exchange -> {
            String path = exchange.getRequestURI().getPath().replaceFirst("^/+", "");
            byte[] raw = readAll(exchange.getRequestBody());
            String body = new String(raw, StandardCharsets.UTF_8);
            String type = String.valueOf(exchange.getRequestHeaders().getFirst("Content-Type"));
            mRequests.add(new Request(path, fields(type, body), body));
            File file = find(path);
            byte[] answer = file == null ? "not found".getBytes(StandardCharsets.UTF_8) : Files.readAllBytes(file.toPath());
            exchange.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
            exchange.sendResponseHeaders(file == null ? 404 : 200, answer.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(answer);
            }
        });
        mServer.start();
        System.setProperty("lorrato.server", "127.0.0.1:" + mServer.getAddress().getPort());
        return this;
    }

    public void stop() {
        mServer.stop(0);
    }

    /** Writes the answer file for a path into the overlay folder, ahead of the data folders. */
    public void answer(String path, String json) throws IOException {
        File file = new File(mOverlay, path + ".json");
        file.getParentFile().mkdirs();
        Files.write(file.toPath(), json.getBytes(StandardCharsets.UTF_8));
    }

    public List<Request> requests() {
        synchronized (mRequests) {
            return new ArrayList<>(mRequests);
        }
    }

    /** The last request to the path, or null. */
    public Request last(String path) {
        List<Request> all = requests();
        for (int i = all.size() - 1; i >= 0; i--) {
            if (all.get(i).path.equals(path)) return all.get(i);
        }
        return null;
    }

    private File find(String path) {
        for (File folder : mFolders) {
            File file = new File(folder, path + ".json");
            if (file.isFile()) return file;
        }
        return null;
    }

    private static Map<String, String> fields(String type, String body) throws IOException {
        Map<String, String> form = new LinkedHashMap<>();
        if (type.startsWith("application/x-www-form-urlencoded")) {
            for (String pair : body.split("&")) {
                if (pair.isEmpty()) continue;
                String[] kv = pair.split("=", 2);
                form.put(URLDecoder.decode(kv[0], "UTF-8"), kv.length > 1 ? URLDecoder.decode(kv[1], "UTF-8") : "");
            }
        } else if (type.startsWith("multipart/form-data")) {
            Matcher m = Pattern.compile("name=\"([^\"]*)\"(; filename=\"([^\"]*)\")?[^\\r]*\\r\\n(?:[^\\r]+\\r\\n)*\\r\\n(.*?)\\r\\n--", Pattern.DOTALL).matcher(body);
            while (m.find()) {
                form.put(m.group(1), m.group(3) != null ? m.group(3) : m.group(4));
            }
        }
        return form;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[8192];
        for (int n; (n = in.read(buffer)) > 0; ) out.write(buffer, 0, n);
        return out.toByteArray();
    }
}
