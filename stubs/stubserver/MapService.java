/*
 * Stand-in for the two calls of the map web service the app makes (BookService.loadLocation and
 * searchLocation), over the places in places.tsv beside this file:
 *   /ws/geocoder/v1/?location=lat,lng&get_poi=1&poi_options=radius=R;page_size=N;page_index=P&key
 *     -> result.address_component.city (the nearest place's city) and result.pois: the places
 *        within R metres (1000 when not given), nearest first, page P of N.
 *   /ws/place/v1/search?keyword&boundary=nearby(lat,lng,R)&page_size&page_index&key
 *     -> count and data: the places within R metres whose title, address or category holds the
 *        keyword, nearest first, one page.
 * Each place carries its straight-line _distance in metres. A missing key answers status 311, a
 * bad location or boundary 310, as the service does; any key is taken.
 */
package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Loads places.tsv from the classpath once, in the constructor; each line that is neither blank
 * nor starts with # gives id, title, address, category, city, latitude and longitude. Each
 * exchange is answered from that list with a JSON body under HTTP 200, errors included, so the
 * outcome shows only in the status field. Both calls filter by haversine distance on a 6371000 m
 * earth radius, sort nearest first and page with 1-based indexes. Sizes, indexes and radii below 1
 * become 1, and text that does not parse as a number falls back to the default.
 */
final class MapService {

    private static final class Place {
        String id, title, address, category, city;
        double lat, lng;
    }

    private final ObjectMapper mapper = new ObjectMapper();
    private final List<Place> places = new ArrayList<>();

    MapService() {
        try (BufferedReader in = new BufferedReader(new InputStreamReader(
                MapService.class.getResourceAsStream("places.tsv"), StandardCharsets.UTF_8))) {
            for (String line; (line = in.readLine()) != null; ) {
                if (line.isEmpty() || line.startsWith("#")) {
                    continue;
                }
                String[] f = line.split("\t");
                Place p = new Place();
                p.id = f[0];
                p.title = f[1];
                p.address = f[2];
                p.category = f[3];
                p.city = f[4];
                p.lat = Double.parseDouble(f[5]);
                p.lng = Double.parseDouble(f[6]);
                places.add(p);
            }
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    void handle(HttpExchange exchange) throws IOException {
        Map<String, String> q = Form.parse(exchange.getRequestURI().getRawQuery(), null, new byte[0]);
        String path = exchange.getRequestURI().getPath();
        Map<String, Object> answer;
        if (q.get("key") == null || q.get("key").isEmpty()) {
            answer = status(311, "key格式错误");
        } else if (path.equals("/ws/geocoder/v1/")) {
            answer = geocoder(q);
        } else if (path.equals("/ws/place/v1/search")) {
            answer = search(q);
        } else {
            answer = status(404, "no such path: " + path);
        }
        StubServer.log("GET " + path + " -> " + answer.get("status"));
        byte[] out = mapper.writeValueAsBytes(answer);
        exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        exchange.sendResponseHeaders(200, out.length);
        try (OutputStream os = exchange.getResponseBody()) {
            os.write(out);
        }
        exchange.close();
    }

    private Map<String, Object> geocoder(Map<String, String> q) {
        double[] at = point(q.get("location"));
        if (at == null) {
            return status(310, "请求参数信息有误");
        }
        Map<String, String> options = new LinkedHashMap<>();
        for (String option : q.getOrDefault("poi_options", "").split(";")) {
            String[] kv = option.split("=", 2);
            if (kv.length == 2) {
                options.put(kv[0].trim(), kv[1].trim());
            }
        }
        List<Place> near = within(at, number(options.get("radius"), 1000), null);
        String city = "";
        double best = Double.MAX_VALUE;
        for (Place p : places) {
            if (distance(at, p) < best) {
                best = distance(at, p);
                city = p.city;
            }
        }
        Map<String, Object> component = new LinkedHashMap<>();
        component.put("city", city);
        Map<String, Object> result = new LinkedHashMap<>();
        result.put("location", location(at[0], at[1]));
        result.put("address_component", component);
        result.put("poi_count", near.size());
        result.put("pois", page(at, near, number(options.get("page_size"), 10), number(options.get("page_index"), 1)));
        Map<String, Object> answer = status(0, "query ok");
        answer.put("result", result);
        return answer;
    }

    private Map<String, Object> search(Map<String, String> q) {
        String boundary = q.getOrDefault("boundary", "");
        String keyword = q.getOrDefault("keyword", "").trim();
        if (!boundary.startsWith("nearby(") || !boundary.endsWith(")") || keyword.isEmpty()) {
            return status(310, "请求参数信息有误");
        }
        String[] parts = boundary.substring(7, boundary.length() - 1).split(",");
        double[] at = parts.length == 3 ? point(parts[0] + "," + parts[1]) : null;
        if (at == null) {
            return status(310, "请求参数信息有误");
        }
        List<Place> found = within(at, number(parts[2], 1000), keyword);
        Map<String, Object> answer = status(0, "query ok");
        answer.put("count", found.size());
        answer.put("data", page(at, found, number(q.get("page_size"), 10), number(q.get("page_index"), 1)));
        return answer;
    }

    /** The places within the radius (metres) that hold the keyword (null = any), nearest first. */
    private List<Place> within(double[] at, int radius, String keyword) {
        List<Place> list = new ArrayList<>();
        for (Place p : places) {
            if (distance(at, p) <= radius && (keyword == null || p.title.contains(keyword)
                    || p.address.contains(keyword) || p.category.contains(keyword))) {
                list.add(p);
            }
        }
        list.sort(Comparator.comparingDouble(p -> distance(at, p)));
        return list;
    }

    private List<Map<String, Object>> page(double[] at, List<Place> list, int size, int index) {
        List<Map<String, Object>> out = new ArrayList<>();
        for (int i = Math.max(0, (index - 1) * size); i < list.size() && i < index * size; i++) {
            Place p = list.get(i);
            Map<String, Object> m = new LinkedHashMap<>();
            m.put("id", p.id);
            m.put("title", p.title);
            m.put("address", p.address);
            m.put("category", p.category);
            m.put("location", location(p.lat, p.lng));
            m.put("_distance", Math.round(distance(at, p)));
            out.add(m);
        }
        return out;
    }

    /** Great-circle distance in metres. */
    private static double distance(double[] at, Place p) {
        double dLat = Math.toRadians(p.lat - at[0]);
        double dLng = Math.toRadians(p.lng - at[1]);
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) + Math.cos(Math.toRadians(at[0]))
                * Math.cos(Math.toRadians(p.lat)) * Math.sin(dLng / 2) * Math.sin(dLng / 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(a));
    }

    private static double[] point(String text) {
        String[] f = text == null ? new String[0] : text.split(",");
        try {
            return f.length == 2 ? new double[]{Double.parseDouble(f[0].trim()), Double.parseDouble(f[1].trim())} : null;
        } catch (NumberFormatException e) {
            return null;
        }
    }

    private static int number(String text, int fallback) {
        try {
            return text == null ? fallback : Math.max(1, Integer.parseInt(text.trim()));
        } catch (NumberFormatException e) {
            return fallback;
        }
    }

    private static Map<String, Object> location(double lat, double lng) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("lat", lat);
        m.put("lng", lng);
        return m;
    }

    private static Map<String, Object> status(int status, String message) {
        Map<String, Object> m = new LinkedHashMap<>();
        m.put("status", status);
        m.put("message", message);
        return m;
    }
}
