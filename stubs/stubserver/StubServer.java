/*
 * Stand-in for the app's own bookkeeping server, for tests and runs here: the HTTP layer (JDK
 * HttpServer on 127.0.0.1), the routes of every path in the app's AppService, BookService and
 * StatisticsService, the {code, msg, data} answers, and the API tests use. Not the real server.
 * It also stands in for the object store (ObjectStore) and the map web service (MapService).
 *
 * Run: java -cp <classes>:<jackson jars> stubserver.StubServer [port (0 = any free)] [sign key]
 */
package stubserver;

import com.fasterxml.jackson.core.JsonGenerator;
import com.fasterxml.jackson.databind.JsonNode;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public final class StubServer {

    /** The app's SignInterceptor.SIGN_KEY. */
    public static final String DEFAULT_SIGN_KEY = "YOUR_SIGN_KEY";

    private final ObjectMapper mapper = new ObjectMapper().enable(JsonGenerator.Feature.WRITE_BIGDECIMAL_AS_PLAIN);
    private final Store store;
    private final Answers answers;
    private final Map<String, Route> routes = new HashMap<>();
    private HttpServer http;
    private ExecutorService pool;

    public StubServer() {
        this(DEFAULT_SIGN_KEY);
    }

    public StubServer(String signKey) {
        store = new Store(signKey);
        answers = new Answers(store, mapper);
        routes();
    }

    // ---- life cycle ----

    /** Listens on 127.0.0.1 at the port (0 = any free one). */
    public synchronized StubServer start(int port) throws IOException {
        if (http != null) {
            throw new IllegalStateException("already started");
        }
        http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
        pool = Executors.newFixedThreadPool(4, r -> {
            Thread t = new Thread(r, "stubserver");
            t.setDaemon(true);
            return t;
        });
        http.setExecutor(pool);
        http.createContext("/", this::handle).getFilters().add(new ObjectStore());
        http.createContext("/ws/", new MapService()::handle);
        http.start();
        log("listening on " + url());
        return this;
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            pool.shutdownNow();
            http = null;
            pool = null;
        }
    }

    public synchronized int port() {
        if (http == null) {
            throw new IllegalStateException("not started");
        }
        return http.getAddress().getPort();
    }

    /** http://127.0.0.1:PORT/ */
    public String url() {
        return "http://127.0.0.1:" + port() + "/";
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 0;
        String key = args.length > 1 ? args[1] : DEFAULT_SIGN_KEY;
        StubServer server = new StubServer(key).start(port);
        System.out.println(server.url());
    }

    // ---- set-up and look-ups for tests ----

    /** The last SMS code issued for the mobile (also after it was used), or null. */
    public String lastCode(String mobile) {
        synchronized (store) {
            return store.lastCodes.get(mobile);
        }
    }

    /** The config's need_upload switch ("Y"/"N"; starts "N"), which turns the app's ads on. */
    public void setNeedUpload(boolean on) {
        synchronized (store) {
            store.needUpload = on ? "Y" : "N";
        }
    }

    /** The config's launch ad, as AdPlanBean JSON (see adPlan); null = none (the start). */
    public void setLaunchAd(String adPlanJson) {
        checkJson(adPlanJson);
        synchronized (store) {
            store.launchAd = adPlanJson;
        }
    }

    /** The answer of /api/v1/ad/home, as AdPlanBean JSON; null = none (the start). */
    public void setHomeAd(String adPlanJson) {
        checkJson(adPlanJson);
        synchronized (store) {
            store.homeAd = adPlanJson;
        }
    }

    /** The list of /api/v1/ad/seek, each an AdPlanBean JSON; empty at the start. */
    public void setSeekAds(String... adPlanJsons) {
        for (String json : adPlanJsons) {
            checkJson(json);
        }
        synchronized (store) {
            store.seekAds.clear();
            store.seekAds.addAll(Arrays.asList(adPlanJsons));
        }
    }

    /** The resource names (book logos) of /api/v1/app/resource; logo_01.png..logo_08.png at the start. */
    public void setResources(String... names) {
        synchronized (store) {
            store.resources.clear();
            store.resources.addAll(Arrays.asList(names));
        }
    }

    /** Adds a message to /api/v1/message/list (shown newest first); answers its id. */
    public long addMessage(String content, String image, String h5, long timeMillis) {
        synchronized (store) {
            return store.addMessage(content, image, h5, timeMillis).id;
        }
    }

    /** The ad reports received, each {action, id}, oldest first. */
    public List<long[]> adReports() {
        synchronized (store) {
            return new ArrayList<>(store.adReports);
        }
    }

    /** An AdPlanBean JSON with one ad (AdBean) showing the image and opening the h5 link. */
    public static String adPlan(long planId, String name, long adId, String image, String h5) {
        Map<String, Object> picture = new LinkedHashMap<>();
        picture.put("image", image);
        picture.put("w", 0);
        picture.put("h", 0);
        Map<String, Object> ad = new LinkedHashMap<>();
        ad.put("id", adId);
        ad.put("plan_name", name);
        ad.put("plan_h5", h5);
        ad.put("plan_image", picture);
        Map<String, Object> plan = new LinkedHashMap<>();
        plan.put("id", planId);
        plan.put("name", name);
        plan.put("plan", Collections.singletonList(ad));
        try {
            return new ObjectMapper().writeValueAsString(plan);
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }

    private void checkJson(String json) {
        try {
            if (json != null && !mapper.readTree(json).isObject()) {
                throw new IllegalArgumentException("not a JSON object: " + json);
            }
        } catch (IOException e) {
            throw new IllegalArgumentException("not JSON: " + json, e);
        }
    }

    static void log(String text) {
        System.out.println("[stubserver] " + text);
    }

    // ---- HTTP ----

    private interface Route {
        Object run(Call c) throws Store.ApiError;
    }

    /** One request: its fields and cookies, and the cookie to set in the answer. */
    private final class Call {
        final Map<String, String> fields;
        final String token;
        String setCookie;

        Call(Map<String, String> fields, String token) {
            this.fields = fields;
            this.token = token;
        }

        Store.User user() throws Store.ApiError {
            return store.sessionUser(token);
        }

        void signed() throws Store.ApiError {
            store.checkSign(fields);
        }

        void startSession(Store.User u) {
            setCookie = "bkId=" + store.newSession(u) + "; Path=/";
        }

        String opt(String name) {
            return fields.get(name);
        }

        String opt(String name, String fallback) {
            String v = fields.get(name);
            return v == null ? fallback : v;
        }

        String need(String name) throws Store.ApiError {
            String v = fields.get(name);
            if (v == null || v.isEmpty()) {
                throw new Store.ApiError(Store.BAD_PARAM, name + " is required");
            }
            return v;
        }

        long number(String name) throws Store.ApiError {
            try {
                return Long.parseLong(need(name).trim());
            } catch (NumberFormatException e) {
                throw new Store.ApiError(Store.BAD_PARAM, name + " must be a whole number");
            }
        }

        int number(String name, int fallback) throws Store.ApiError {
            return fields.containsKey(name) ? (int) number(name) : fallback;
        }

        /** A decimal amount; null when absent or empty. */
        BigDecimal amount(String name) throws Store.ApiError {
            String v = fields.get(name);
            if (v == null || v.trim().isEmpty()) {
                return null;
            }
            try {
                BigDecimal d = new BigDecimal(v.trim());
                if (d.signum() < 0) {
                    throw new Store.ApiError(Store.BAD_PARAM, name + " must not be negative");
                }
                return d;
            } catch (NumberFormatException e) {
                throw new Store.ApiError(Store.BAD_PARAM, name + " must be a number");
            }
        }

        String flowType(String name) throws Store.ApiError {
            String v = need(name);
            if (!v.equals(Store.INCOME) && !v.equals(Store.OUTCOME)) {
                throw new Store.ApiError(Store.BAD_PARAM, name + " must be income or outcome");
            }
            return v;
        }

        String yesNo(String name) throws Store.ApiError {
            String v = opt(name);
            if (v == null || v.isEmpty()) {
                return null;
            }
            if (!v.equals("Y") && !v.equals("N")) {
                throw new Store.ApiError(Store.BAD_PARAM, name + " must be Y or N");
            }
            return v;
        }

        String month(String name) throws Store.ApiError {
            String v = need(name);
            if (!v.matches("\\d{4}(0[1-9]|1[0-2])")) {
                throw new Store.ApiError(Store.BAD_PARAM, name + " must be yyyyMM");
            }
            return v;
        }

        String condition() throws Store.ApiError {
            String v = need("condition");
            if (!v.equals("month") && !v.equals("year") && !v.equals("all")) {
                throw new Store.ApiError(Store.BAD_PARAM, "condition must be month, year or all");
            }
            return v;
        }

        List<String> images() throws Store.ApiError {
            String v = opt("images", "").trim();
            if (v.isEmpty()) {
                return new ArrayList<>();
            }
            try {
                JsonNode node = mapper.readTree(v);
                List<String> list = new ArrayList<>();
                if (node == null || !node.isArray()) {
                    throw new IOException("not an array");
                }
                for (JsonNode item : node) {
                    if (!item.isTextual()) {
                        throw new IOException("not a string");
                    }
                    list.add(item.asText());
                }
                return list;
            } catch (IOException e) {
                throw new Store.ApiError(Store.BAD_PARAM, "images must be empty or a JSON array of strings");
            }
        }
    }

    private void on(String path, Route route) {
        routes.put(path, route);
    }

    private void handle(HttpExchange exchange) throws IOException {
        try {
            String path = exchange.getRequestURI().getPath();
            Route route = routes.get(path);
            Map<String, Object> answer = new LinkedHashMap<>();
            int status = 200;
            String setCookie = null;
            if (route == null) {
                status = 404;
                answer.put("code", "1404");
                answer.put("msg", "no such path: " + path);
                answer.put("data", null);
            } else {
                byte[] body = readAll(exchange.getRequestBody());
                Map<String, String> fields = Form.parse(exchange.getRequestURI().getRawQuery(),
                        exchange.getRequestHeaders().getFirst("Content-Type"), body);
                Call call = new Call(fields, sessionToken(exchange.getRequestHeaders().get("Cookie")));
                try {
                    Object data;
                    synchronized (store) {
                        data = route.run(call);
                    }
                    answer.put("code", Store.OK);
                    answer.put("msg", "success");
                    answer.put("data", data);
                    setCookie = call.setCookie;
                } catch (Store.ApiError e) {
                    answer.put("code", e.code);
                    answer.put("msg", e.getMessage());
                    answer.put("data", null);
                }
            }
            log(exchange.getRequestMethod() + " " + path + " -> " + answer.get("code"));
            byte[] out = mapper.writeValueAsBytes(answer);
            exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
            if (setCookie != null) {
                exchange.getResponseHeaders().add("Set-Cookie", setCookie);
            }
            exchange.sendResponseHeaders(status, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } catch (RuntimeException e) {
            log("failed: " + e);
            e.printStackTrace();
            byte[] out = ("{\"code\":\"9999\",\"msg\":\"stand-in failure: " + e.getClass().getSimpleName()
                    + "\",\"data\":null}").getBytes("UTF-8");
            exchange.sendResponseHeaders(500, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        } finally {
            exchange.close();
        }
    }

    static byte[] readAll(InputStream in) throws IOException {
        try (InputStream stream = in) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            for (int n; (n = stream.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return out.toByteArray();
        }
    }

    /** The bkId value among the Cookie headers (the app sends back the whole Set-Cookie value). */
    private static String sessionToken(List<String> cookieHeaders) {
        if (cookieHeaders != null) {
            for (String header : cookieHeaders) {
                for (String part : header.split("[;,]")) {
                    String p = part.trim();
                    if (p.startsWith("bkId=")) {
                        return p.substring(5);
                    }
                }
            }
        }
        return null;
    }

    // ---- routes: every path of AppService, BookService and StatisticsService ----

    private void routes() {
        // account
        on("/api/v1/user/verification", c -> {
            c.signed();
            String mobile = c.need("mobile");
            log("SMS code for " + mobile + ": " + store.sendCode(mobile));
            return null;
        });
        on("/api/v1/user/login", c -> {
            c.signed();
            Store.User u = store.loginBySms(c.need("mobile"), c.need("code"));
            c.startSession(u);
            return answers.user(u);
        });
        on("/api/v1/login/weixin/app", c -> {
            Store.User u = store.loginByWeixin(c.need("code"));
            c.startSession(u);
            return answers.user(u);
        });
        on("/api/v1/user/edit/avatar", c -> answers.user(store.editAvatar(c.user(), c.need("avatar"))));
        on("/api/v1/user/edit/name", c -> answers.user(store.editName(c.user(), c.need("name"))));

        // messages, resources, config, ads
        on("/api/v1/message/list", c -> {
            int pageSize = c.number("page_size", 20), page = c.number("page", 1);
            if (pageSize < 1 || page < 1) {
                throw new Store.ApiError(Store.BAD_PARAM, "page_size and page must be at least 1");
            }
            return answers.messages(pageSize, page);
        });
        on("/api/v1/app/resource", c -> new ArrayList<>(store.resources));
        on("/api/v2/app/config", c -> answers.config());
        on("/api/v1/ad/seek", c -> answers.seekAds());
        on("/api/v1/ad/home", c -> answers.homeAd());
        on("/api/v1/ad/report", c -> {
            store.adReports.add(new long[]{c.number("action"), c.number("id")});
            return null;
        });

        // books, invites, members
        on("/api/v1/book/list", c -> answers.books(store.booksOf(c.user())));
        on("/api/v1/book/create", c -> {
            Store.User u = c.user();
            String name = c.need("name").trim();
            BigDecimal budget = c.amount("budget");
            int type = (int) c.number("type");
            String ifShare = c.yesNo("if_share");
            return answers.book(store.createBook(u, name, budget == null ? BigDecimal.ZERO : budget, type,
                    c.opt("logo", ""), ifShare == null ? "N" : ifShare));
        });
        on("/api/v1/book/edit", c -> {
            Store.Book b = store.ownedBook(c.user(), c.number("book_id"));
            String name = c.opt("name");
            return answers.book(store.editBook(b, name == null || name.trim().isEmpty() ? null : name.trim(),
                    c.amount("budget"), c.opt("logo"), c.yesNo("if_share")));
        });
        on("/api/v1/book/remove", c -> {
            Store.User u = c.user();
            store.removeBook(u, store.memberBook(u, c.number("book_id")));
            return null;
        });
        on("/api/v1/book/invite/create", c -> {
            Store.User u = c.user();
            return store.createInvite(u, store.ownedBook(u, c.number("book_id"))).code;
        });
        on("/api/v1/book/invite/info", c -> {
            c.user();
            return answers.invite(store.inviteInfo(c.need("code")));
        });
        on("/api/v1/book/join", c -> answers.book(store.join(c.user(), c.number("invitation_id"))));
        on("/api/v1/book/member/list", c -> answers.members(store.memberBook(c.user(), c.number("book_id"))));
        on("/api/v1/book/member/remove", c -> {
            Store.User u = c.user();
            store.removeMember(u, store.memberBook(u, c.number("book_id")), c.number("user_id"));
            return null;
        });

        // categories
        on("/api/v1/book/category/list", c -> {
            Store.Book b = store.memberBook(c.user(), c.number("book_id"));
            return answers.categories(store.categoriesOf(b, c.flowType("type")));
        });
        on("/api/v1/book/category/add", c -> {
            Store.Book b = store.ownedBook(c.user(), c.number("book_id"));
            return answers.category(store.checkedAddCategory(b, c.flowType("type"), c.need("name"), c.opt("resource", "")));
        });
        on("/api/v1/book/category/order", c -> {
            Store.Book b = store.ownedBook(c.user(), c.number("book_id"));
            String type = c.flowType("type");
            List<Long> ids = new ArrayList<>();
            for (String id : c.need("order").replaceAll("[\\[\\]\\s]", "").split(",")) {
                if (id.isEmpty()) {
                    continue;
                }
                try {
                    ids.add(Long.parseLong(id));
                } catch (NumberFormatException e) {
                    throw new Store.ApiError(Store.BAD_PARAM, "order must be category ids separated by commas");
                }
            }
            store.orderCategories(b, type, ids);
            return null;
        });
        on("/api/v1/book/category/remove", c -> {
            Store.Book b = store.ownedBook(c.user(), c.number("book_id"));
            store.removeCategory(b, c.number("category_id"));
            return null;
        });

        // entries
        on("/api/v1/book/bookkeeping/add", c -> {
            Store.User u = c.user();
            Store.Book b = store.memberBook(u, c.number("book_id"));
            return answers.entry(saveEntry(c, u, null, b));
        });
        on("/api/v1/book/bookkeeping/edit", c -> {
            Store.User u = c.user();
            Store.Entry e = store.entryFor(u, c.number("id"));
            return answers.entry(saveEntry(c, u, e, store.books.get(e.bookId)));
        });
        on("/api/v1/book/bookkeeping/remove", c -> {
            store.entries.remove(store.entryFor(c.user(), c.number("id")).id);
            return null;
        });
        on("/api/v1/book/bookkeeping/detail", c -> answers.entryDetail(store.entryFor(c.user(), c.number("id"))));

        // statistics
        on("/api/v1/statistics/front/list", c -> {
            Store.Book b = store.memberBook(c.user(), c.number("book_id"));
            String last = c.opt("last_month", "");
            return answers.frontList(b.id, last.isEmpty() ? last : c.month("last_month"));
        });
        on("/api/v1/statistics/month/detail", c -> {
            Store.Book b = store.memberBook(c.user(), c.number("book_id"));
            return answers.month(b.id, c.month("month"));
        });
        on("/api/v1/statistics/month/all", c -> answers.allMonth(store.memberBook(c.user(), c.number("book_id")).id));
        on("/api/v1/statistics/time", c -> {
            Store.Book b = store.memberBook(c.user(), c.number("book_id"));
            String condition = c.condition();
            String time = c.opt("time", "");
            if (condition.equals("month") && !time.matches("\\d{4}(\\d{2})?")) {
                throw new Store.ApiError(Store.BAD_PARAM, "time must be a year (yyyy) for condition month");
            }
            return answers.statisticsTime(b.id, condition, time, c.flowType("type"));
        });
        on("/api/v1/statistics/category", c -> {
            Store.Book b = store.memberBook(c.user(), c.number("book_id"));
            String condition = c.condition();
            String time = c.opt("time", "");
            if (!condition.equals("all") && !time.matches("\\d{4}(\\d{2})?")) {
                throw new Store.ApiError(Store.BAD_PARAM, "time must be yyyy or yyyyMM");
            }
            Store.Category cat = store.categories.get(c.number("category_id"));
            if (cat == null || cat.bookId != b.id) {
                throw new Store.ApiError(Store.NOT_FOUND, "no such category in this book");
            }
            return answers.statisticsCategory(b.id, condition, time, cat);
        });
    }

    private Store.Entry saveEntry(Call c, Store.User u, Store.Entry e, Store.Book b) throws Store.ApiError {
        BigDecimal money = c.amount("money");
        if (money == null) {
            throw new Store.ApiError(Store.BAD_PARAM, "money is required");
        }
        return store.saveEntry(u, e, b, c.number("category_id"), money, c.number("time"),
                c.opt("city", ""), c.opt("address", ""), c.opt("content", ""), c.images());
    }
}
