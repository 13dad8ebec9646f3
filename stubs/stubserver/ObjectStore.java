/*
 * Stand-in for the object store the app uploads photos and avatars to: it keeps the objects put to
 * it (the OSS SDK's PutObject; with an IP endpoint the SDK puts to /<bucket>/<key>) and serves them
 * back on GET at the same path, so an image root of <stand-in>/<bucket>/ loads them. It also holds a
 * placeholder image (images/ beside this file) for each image name the stand-in hands out, the book
 * logos and the default categories' icons, served at /<bucket>/<name>. Requests for paths it doesn't
 * hold go on to the API. Signatures are not checked.
 */
package stubserver;

import com.sun.net.httpserver.Filter;
import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;
import java.util.Map;

final class ObjectStore extends Filter {

    private final Map<String, byte[]> objects = new HashMap<>();

    @Override
    public void doFilter(HttpExchange exchange, Chain chain) throws IOException {
        String path = exchange.getRequestURI().getPath();
        String method = exchange.getRequestMethod();
        byte[] body;
        synchronized (this) {
            body = objects.get(path);
        }
        if (body == null && path.matches("/[^/]+/\\w+\\.png")) {
            InputStream image = ObjectStore.class.getResourceAsStream("images" + path.substring(path.lastIndexOf('/')));
            body = image == null ? null : StubServer.readAll(image);
        }
        if (method.equals("PUT")) {
            byte[] data = StubServer.readAll(exchange.getRequestBody());
            synchronized (this) {
                objects.put(path, data);
            }
            StubServer.log("PUT " + path + " (" + data.length + " bytes)");
            // The ETag here is a hex Arrays.hashCode of the bytes, unlike the object store, which
            // gives the MD5 of the content for a simple put.
            exchange.getResponseHeaders().set("ETag", "\"" + Integer.toHexString(java.util.Arrays.hashCode(data)) + "\"");
            exchange.getResponseHeaders().set("x-oss-request-id", Long.toHexString(System.nanoTime()));
            exchange.sendResponseHeaders(200, -1);
            exchange.close();
        } else if (method.equals("GET") && body != null) {
            // Every object comes back as application/octet-stream, unlike the object store, which
            // returns the Content-Type given when it was put.
            exchange.getResponseHeaders().set("Content-Type", "application/octet-stream");
            exchange.sendResponseHeaders(200, body.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(body);
            }
            exchange.close();
        } else {
            chain.doFilter(exchange);
        }
    }

    @Override
    public String description() {
        return "objects put to the stand-in";
    }
}
