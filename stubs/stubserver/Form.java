/*
 * Stand-in for the app's own bookkeeping server, for tests and runs here: reads the fields of a
 * request (query string, form-urlencoded body, multipart/form-data body) into one map.
 */
package stubserver;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Collects a request's fields into one insertion-ordered map, starting with the query. It then
 * reads either a multipart body, split on the boundary taken from the Content-Type, or, for any
 * other type, a non-empty body as UTF-8 form-urlencoded text, so a body field replaces a query
 * field of the same name.
 */
final class Form {

    private static final Pattern BOUNDARY = Pattern.compile("(?i)boundary=\"?([^\";]+)\"?");
    private static final Pattern PART_NAME = Pattern.compile("(?i)(?:^|;)\\s*name=\"([^\"]*)\"");

    private Form() {
    }

    /** Fields of the query and the body; a later field of the same name wins. */
    static Map<String, String> parse(String query, String contentType, byte[] body) {
        Map<String, String> fields = new LinkedHashMap<>();
        urlEncoded(query, fields);
        String type = contentType == null ? "" : contentType.toLowerCase();
        if (type.startsWith("multipart/")) {
            Matcher m = BOUNDARY.matcher(contentType);
            if (m.find()) {
                multipart(body, m.group(1), fields);
            }
        } else if (body.length > 0) {
            urlEncoded(new String(body, StandardCharsets.UTF_8), fields);
        }
        return fields;
    }

    private static void urlEncoded(String text, Map<String, String> fields) {
        if (text == null || text.isEmpty()) {
            return;
        }
        for (String pair : text.split("&")) {
            if (pair.isEmpty()) {
                continue;
            }
            int eq = pair.indexOf('=');
            String name = eq < 0 ? pair : pair.substring(0, eq);
            String value = eq < 0 ? "" : pair.substring(eq + 1);
            try {
                fields.put(URLDecoder.decode(name, "UTF-8"), URLDecoder.decode(value, "UTF-8"));
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                fields.put(name, value);
            }
        }
    }

    private static void multipart(byte[] body, String boundary, Map<String, String> fields) {
        byte[] delimiter = ("--" + boundary).getBytes(StandardCharsets.ISO_8859_1);
        byte[] headEnd = "\r\n\r\n".getBytes(StandardCharsets.ISO_8859_1);
        int pos = indexOf(body, delimiter, 0);
        while (pos >= 0) {
            int start = pos + delimiter.length;
            if (start + 1 < body.length && body[start] == '-' && body[start + 1] == '-') {
                return;
            }
            start += 2;
            int next = indexOf(body, delimiter, start);
            if (next < 0) {
                return;
            }
            int end = next - 2;
            int head = indexOf(body, headEnd, start);
            if (head >= 0 && head < end) {
                Matcher m = PART_NAME.matcher(new String(body, start, head - start, StandardCharsets.UTF_8));
                if (m.find()) {
                    fields.put(m.group(1), new String(body, head + 4, end - head - 4, StandardCharsets.UTF_8));
                }
            }
            pos = next;
        }
    }

    private static int indexOf(byte[] data, byte[] pattern, int from) {
        outer:
        for (int i = Math.max(0, from); i <= data.length - pattern.length; i++) {
            for (int j = 0; j < pattern.length; j++) {
                if (data[i + j] != pattern[j]) {
                    continue outer;
                }
            }
            return i;
        }
        return -1;
    }
}
