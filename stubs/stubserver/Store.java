/*
 * Stand-in for the app's own bookkeeping server, for tests and runs here: the in-memory store and
 * its rules (users, sessions, SMS codes, books, members, invites, categories, entries, messages,
 * the app's config and ads). Not the real server; written from the app's calls.
 */
package stubserver;

import java.math.BigDecimal;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.Instant;
import java.time.ZoneId;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/** All state of the stand-in. Not thread safe by itself: the server calls it under its lock. */
final class Store {

    static final String OK = "0000";
    static final String NO_SESSION = "2001";
    static final String NOT_MEMBER = "030019";
    static final String BAD_PARAM = "1001";
    static final String BAD_SIGN = "1002";
    static final String BAD_CODE = "1003";
    static final String NOT_FOUND = "1004";
    static final String NOT_ALLOWED = "1005";
    static final String CONFLICT = "1006";

    static final String INCOME = "income";
    static final String OUTCOME = "outcome";

    /** A refused request: its code and readable msg go into the answer. */
    static final class ApiError extends Exception {
        private static final long serialVersionUID = 1L;
        final String code;

        ApiError(String code, String msg) {
            super(msg);
            this.code = code;
        }
    }

    static final class User {
        long id;
        String mobile;
        String openid;
        String name;
        String avatar = "";
        String priKey;
        long defaultBook;
    }

    static final class Book {
        long id;
        String name;
        BigDecimal budget;
        int type;
        String typeName;
        String logo;
        long ownerId;
        String ifShare;
        final List<Long> members = new ArrayList<>();
    }

    static final class Category {
        long id;
        long bookId;
        String type;
        String name;
        String resource;
        /** Removed categories leave the lists but still name the entries made with them. */
        boolean removed;
    }

    static final class Entry {
        long id;
        long bookId;
        long categoryId;
        String type;
        BigDecimal money;
        long time;
        String city;
        String address;
        String content;
        List<String> images;
        long creator;
    }

    static final class Invite {
        long id;
        String code;
        long bookId;
        long inviterId;
    }

    static final class Message {
        long id;
        String content;
        String image;
        String h5;
        long time;
    }

    private static final String[][] DEFAULT_OUTCOME = {
            {"餐饮", "outcome_01.png"}, {"购物", "outcome_02.png"}, {"交通", "outcome_03.png"},
            {"住房", "outcome_04.png"}, {"娱乐", "outcome_05.png"}, {"医疗", "outcome_06.png"},
            {"通讯", "outcome_07.png"}, {"其他", "outcome_08.png"}};
    private static final String[][] DEFAULT_INCOME = {
            {"工资", "income_01.png"}, {"奖金", "income_02.png"}, {"理财", "income_03.png"},
            {"其他", "income_04.png"}};

    final String signKey;
    ZoneId zone = ZoneId.systemDefault();

    final Map<Long, User> users = new LinkedHashMap<>();
    final Map<String, Long> sessions = new HashMap<>();
    /** Codes waiting for their login (used once), and the last code issued per mobile. */
    final Map<String, String> codes = new HashMap<>();
    final Map<String, String> lastCodes = new HashMap<>();
    final Map<Long, Book> books = new LinkedHashMap<>();
    final Map<Long, Category> categories = new LinkedHashMap<>();
    final Map<Long, Entry> entries = new LinkedHashMap<>();
    final Map<Long, Invite> invites = new LinkedHashMap<>();
    final List<Message> messages = new ArrayList<>();
    /** Book type number → type name; a book of an unlisted type gets an empty type name. */
    final Map<Integer, String> bookTypes = new TreeMap<>();
    final List<String> resources = new ArrayList<>();
    final List<long[]> adReports = new ArrayList<>();

    String needUpload = "N";
    String imgService = "";
    /** Ad plans as JSON text in the shape of AdPlanBean (null = none). */
    String launchAd;
    String homeAd;
    final List<String> seekAds = new ArrayList<>();

    private long userSeq, bookSeq, categorySeq, entrySeq, inviteSeq, messageSeq;
    private final SecureRandom random = new SecureRandom();

    Store(String signKey) {
        this.signKey = signKey;
        bookTypes.put(1, "日常");
        for (int i = 1; i <= 8; i++) {
            resources.add(String.format("logo_%02d.png", i));
        }
    }

    // ---- sessions and sign-in ----

    User sessionUser(String token) throws ApiError {
        Long id = token == null ? null : sessions.get(token);
        if (id == null || !users.containsKey(id)) {
            throw new ApiError(NO_SESSION, "please log in");
        }
        return users.get(id);
    }

    String newSession(User u) {
        String token = randomHex(16);
        sessions.put(token, u.id);
        return token;
    }

    /** The sign SignInterceptor adds: md5 of the sorted k=v& pairs (all but sign), then key=. */
    void checkSign(Map<String, String> params) throws ApiError {
        String sign = params.get("sign");
        if (sign == null || sign.isEmpty() || !params.containsKey("timestamp")) {
            throw new ApiError(BAD_SIGN, "missing sign");
        }
        StringBuilder b = new StringBuilder();
        for (Map.Entry<String, String> e : new TreeMap<>(params).entrySet()) {
            if (!e.getKey().equals("sign")) {
                b.append(e.getKey()).append('=').append(e.getValue()).append('&');
            }
        }
        b.append("key=").append(signKey);
        if (!md5(b.toString()).equalsIgnoreCase(sign)) {
            throw new ApiError(BAD_SIGN, "bad sign");
        }
    }

    String sendCode(String mobile) throws ApiError {
        if (!mobile.matches("\\d{5,20}")) {
            throw new ApiError(BAD_PARAM, "mobile must be digits");
        }
        String code = String.format("%06d", random.nextInt(1000000));
        codes.put(mobile, code);
        lastCodes.put(mobile, code);
        return code;
    }

    User loginBySms(String mobile, String code) throws ApiError {
        String sent = codes.get(mobile);
        if (sent == null || !sent.equals(code)) {
            throw new ApiError(BAD_CODE, "wrong or expired verification code");
        }
        codes.remove(mobile);
        for (User u : users.values()) {
            if (mobile.equals(u.mobile)) {
                return u;
            }
        }
        User u = newUser("用户" + mobile.substring(Math.max(0, mobile.length() - 4)));
        u.mobile = mobile;
        return u;
    }

    /** A WeChat identity is the openid derived from the code the sign-in stand-in hands over. */
    User loginByWeixin(String code) {
        String openid = "wx_" + md5(code).substring(0, 16);
        for (User u : users.values()) {
            if (openid.equals(u.openid)) {
                return u;
            }
        }
        User u = newUser("微信用户" + (userSeq + 1));
        u.openid = openid;
        return u;
    }

    private User newUser(String name) {
        User u = new User();
        u.id = ++userSeq;
        u.name = name;
        u.priKey = randomHex(16);
        users.put(u.id, u);
        Book b = createBook(u, "默认账本", new BigDecimal(2000), 1, "logo_01.png", "N");
        u.defaultBook = b.id;
        return u;
    }

    User editName(User u, String name) throws ApiError {
        if (name.trim().isEmpty()) {
            throw new ApiError(BAD_PARAM, "name must not be empty");
        }
        u.name = name.trim();
        return u;
    }

    User editAvatar(User u, String avatar) {
        u.avatar = avatar;
        return u;
    }

    // ---- books, members, invites ----

    Book memberBook(User u, long bookId) throws ApiError {
        Book b = books.get(bookId);
        if (b == null || !b.members.contains(u.id)) {
            throw new ApiError(NOT_MEMBER, "you are not a member of this book");
        }
        return b;
    }

    Book ownedBook(User u, long bookId) throws ApiError {
        Book b = memberBook(u, bookId);
        if (b.ownerId != u.id) {
            throw new ApiError(NOT_ALLOWED, "only the owner of the book may do this");
        }
        return b;
    }

    List<Book> booksOf(User u) {
        List<Book> list = new ArrayList<>();
        for (Book b : books.values()) {
            if (b.members.contains(u.id)) {
                list.add(b);
            }
        }
        return list;
    }

    Book createBook(User u, String name, BigDecimal budget, int type, String logo, String ifShare) {
        Book b = new Book();
        b.id = ++bookSeq;
        b.name = name;
        b.budget = budget;
        b.type = type;
        b.typeName = bookTypes.getOrDefault(type, "");
        b.logo = logo;
        b.ownerId = u.id;
        b.ifShare = ifShare;
        b.members.add(u.id);
        books.put(b.id, b);
        for (String[] c : DEFAULT_INCOME) {
            addCategory(b, INCOME, c[0], c[1]);
        }
        for (String[] c : DEFAULT_OUTCOME) {
            addCategory(b, OUTCOME, c[0], c[1]);
        }
        return b;
    }

    /** Null arguments keep the current value. */
    Book editBook(Book b, String name, BigDecimal budget, String logo, String ifShare) {
        if (name != null) {
            b.name = name;
        }
        if (budget != null) {
            b.budget = budget;
        }
        if (logo != null) {
            b.logo = logo;
        }
        if (ifShare != null) {
            b.ifShare = ifShare;
        }
        return b;
    }

    /** The owner removes the book with all it holds; any other member leaves it. */
    void removeBook(User u, Book b) {
        if (b.ownerId == u.id) {
            books.remove(b.id);
            categories.values().removeIf(c -> c.bookId == b.id);
            entries.values().removeIf(e -> e.bookId == b.id);
            invites.values().removeIf(i -> i.bookId == b.id);
            for (long member : b.members) {
                User m = users.get(member);
                if (m.defaultBook == b.id) {
                    List<Book> left = booksOf(m);
                    m.defaultBook = left.isEmpty() ? 0 : left.get(0).id;
                }
            }
        } else {
            leave(u, b);
        }
    }

    private void leave(User u, Book b) {
        b.members.remove(u.id);
        if (u.defaultBook == b.id) {
            List<Book> left = booksOf(u);
            u.defaultBook = left.isEmpty() ? 0 : left.get(0).id;
        }
    }

    /** The owner removes a member; a member may remove only itself (leave). */
    void removeMember(User u, Book b, long userId) throws ApiError {
        if (!b.members.contains(userId)) {
            throw new ApiError(NOT_FOUND, "no such member in this book");
        }
        if (userId == b.ownerId) {
            throw new ApiError(NOT_ALLOWED, "the owner cannot be removed from the book");
        }
        if (u.id != b.ownerId && u.id != userId) {
            throw new ApiError(NOT_ALLOWED, "only the owner of the book may remove members");
        }
        leave(users.get(userId), b);
    }

    Invite createInvite(User u, Book b) {
        Invite i = new Invite();
        i.id = ++inviteSeq;
        do {
            i.code = randomCode(8);
        } while (inviteByCode(i.code) != null);
        i.bookId = b.id;
        i.inviterId = u.id;
        invites.put(i.id, i);
        return i;
    }

    private Invite inviteByCode(String code) {
        for (Invite i : invites.values()) {
            if (i.code.equals(code)) {
                return i;
            }
        }
        return null;
    }

    Invite inviteInfo(String code) throws ApiError {
        Invite i = inviteByCode(code.trim());
        if (i == null) {
            throw new ApiError(NOT_FOUND, "no such invitation");
        }
        return i;
    }

    Book join(User u, long invitationId) throws ApiError {
        Invite i = invites.get(invitationId);
        if (i == null) {
            throw new ApiError(NOT_FOUND, "no such invitation");
        }
        Book b = books.get(i.bookId);
        if (b.members.contains(u.id)) {
            throw new ApiError(CONFLICT, "you are already a member of this book");
        }
        b.members.add(u.id);
        return b;
    }

    // ---- categories ----

    List<Category> categoriesOf(Book b, String type) {
        List<Category> list = new ArrayList<>();
        for (Category c : categories.values()) {
            if (c.bookId == b.id && c.type.equals(type) && !c.removed) {
                list.add(c);
            }
        }
        return list;
    }

    Category addCategory(Book b, String type, String name, String resource) {
        Category c = new Category();
        c.id = ++categorySeq;
        c.bookId = b.id;
        c.type = type;
        c.name = name;
        c.resource = resource;
        categories.put(c.id, c);
        return c;
    }

    Category checkedAddCategory(Book b, String type, String name, String resource) throws ApiError {
        if (name.trim().isEmpty()) {
            throw new ApiError(BAD_PARAM, "name must not be empty");
        }
        for (Category c : categoriesOf(b, type)) {
            if (c.name.equals(name.trim())) {
                throw new ApiError(CONFLICT, "this category already exists");
            }
        }
        return addCategory(b, type, name.trim(), resource);
    }

    /** The listed ids come first in the given order; unlisted ones keep their order after them. */
    void orderCategories(Book b, String type, List<Long> ids) throws ApiError {
        List<Category> current = categoriesOf(b, type);
        List<Category> ordered = new ArrayList<>();
        for (long id : ids) {
            Category c = categories.get(id);
            if (c == null || !current.contains(c)) {
                throw new ApiError(NOT_FOUND, "category " + id + " is not among the " + type + " categories of this book");
            }
            if (!ordered.contains(c)) {
                ordered.add(c);
            }
        }
        for (Category c : current) {
            if (!ordered.contains(c)) {
                ordered.add(c);
            }
        }
        for (Category c : ordered) {
            categories.remove(c.id);
            categories.put(c.id, c);
        }
    }

    void removeCategory(Book b, long categoryId) throws ApiError {
        Category c = categories.get(categoryId);
        if (c == null || c.bookId != b.id || c.removed) {
            throw new ApiError(NOT_FOUND, "no such category in this book");
        }
        c.removed = true;
    }

    // ---- entries ----

    Entry entryFor(User u, long id) throws ApiError {
        Entry e = entries.get(id);
        if (e == null) {
            throw new ApiError(NOT_FOUND, "no such entry");
        }
        memberBook(u, e.bookId);
        return e;
    }

    Entry saveEntry(User u, Entry e, Book b, long categoryId, BigDecimal money, long time, String city,
                    String address, String content, List<String> images) throws ApiError {
        Category c = categories.get(categoryId);
        if (c == null || c.bookId != b.id || c.removed) {
            throw new ApiError(NOT_FOUND, "no such category in this book");
        }
        if (money.signum() <= 0) {
            throw new ApiError(BAD_PARAM, "money must be more than 0");
        }
        if (e == null) {
            e = new Entry();
            e.id = ++entrySeq;
            e.bookId = b.id;
            e.creator = u.id;
            entries.put(e.id, e);
        }
        e.categoryId = c.id;
        e.type = c.type;
        e.money = money;
        e.time = time;
        e.city = city;
        e.address = address;
        e.content = content;
        e.images = images;
        return e;
    }

    /** The book's entries, newest first. */
    List<Entry> entriesOf(long bookId) {
        List<Entry> list = new ArrayList<>();
        for (Entry e : entries.values()) {
            if (e.bookId == bookId) {
                list.add(e);
            }
        }
        list.sort(Comparator.comparingLong((Entry e) -> e.time).thenComparingLong(e -> e.id).reversed());
        return list;
    }

    /** The entry's time in the stand-in's zone, in the given pattern (yyyy, yyyyMM, yyyyMMdd). */
    String timeKey(long time, String pattern) {
        return DateTimeFormatter.ofPattern(pattern).format(Instant.ofEpochMilli(time).atZone(zone));
    }

    // ---- messages ----

    Message addMessage(String content, String image, String h5, long time) {
        Message m = new Message();
        m.id = ++messageSeq;
        m.content = content;
        m.image = image;
        m.h5 = h5;
        m.time = time;
        messages.add(m);
        return m;
    }

    // ---- helpers ----

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder s = new StringBuilder();
        for (byte x : b) {
            s.append(String.format("%02x", x));
        }
        return s.toString();
    }

    private String randomCode(int length) {
        String chars = "ABCDEFGHJKLMNPQRSTUVWXYZ23456789";
        StringBuilder s = new StringBuilder();
        for (int i = 0; i < length; i++) {
            s.append(chars.charAt(random.nextInt(chars.length())));
        }
        return s.toString();
    }

    static String md5(String text) {
        try {
            byte[] d = MessageDigest.getInstance("MD5").digest(text.getBytes("UTF-8"));
            StringBuilder s = new StringBuilder();
            for (byte x : d) {
                s.append(String.format("%02x", x));
            }
            return s.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
