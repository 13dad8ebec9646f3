/*
 * Stand-in for the app's own bookkeeping server, for tests and runs here: the `data` of each
 * answer, with the JSON keys the app's beans read, and every total and statistic worked out from
 * the entries held in the Store.
 */
package stubserver;

import com.fasterxml.jackson.databind.ObjectMapper;

import java.math.BigDecimal;
import java.time.ZonedDateTime;
import java.time.format.DateTimeFormatter;
import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.function.Predicate;

/**
 * Turns the Store's users, books, entries, categories, messages and ad strings into ordered maps
 * keyed by the JSON names the app reads, working out every sum afresh on each call instead of
 * keeping totals. Entries are grouped by store.timeKey strings in TreeMaps with reversed order, so
 * yyyyMM, yyyyMMdd and yyyy keys come out newest first. sums splits a list into income (type
 * Store.INCOME) and outcome (any other type) with BigDecimal, and book, month, allMonth and the
 * statistics methods all build on it. tree parses stored ad JSON with the shared ObjectMapper and
 * wraps a parse failure in IllegalArgumentException.
 */
final class Answers {

    private final Store store;
    private final ObjectMapper mapper;

    Answers(Store store, ObjectMapper mapper) {
        this.store = store;
        this.mapper = mapper;
    }

    private static Map<String, Object> map() {
        return new LinkedHashMap<>();
    }

    // ---- users, books, members, invites, categories ----

    Map<String, Object> user(Store.User u) {
        Map<String, Object> m = map();
        m.put("id", u.id);
        m.put("name", u.name);
        m.put("img_url", u.avatar);
        m.put("default_book", u.defaultBook);
        m.put("pri_key", u.priKey);
        return m;
    }

    /** A book with the income and outcome of the current month (in the stand-in's zone). */
    Map<String, Object> book(Store.Book b) {
        String month = DateTimeFormatter.ofPattern("yyyyMM").format(ZonedDateTime.now(store.zone));
        BigDecimal[] sums = sums(store.entriesOf(b.id), e -> store.timeKey(e.time, "yyyyMM").equals(month));
        Map<String, Object> m = map();
        m.put("id", b.id);
        m.put("name", b.name);
        m.put("budget", b.budget);
        m.put("logo", b.logo);
        m.put("type", b.type);
        m.put("type_name", b.typeName);
        m.put("owner_id", b.ownerId);
        // A book shared with anyone counts as shared, whatever it was created with.
        m.put("if_share", b.members.size() > 1 ? "Y" : b.ifShare);
        m.put("income", sums[0]);
        m.put("outcome", sums[1]);
        return m;
    }

    List<Object> books(List<Store.Book> list) {
        List<Object> out = new ArrayList<>();
        for (Store.Book b : list) {
            out.add(book(b));
        }
        return out;
    }

    List<Object> members(Store.Book b) {
        List<Object> out = new ArrayList<>();
        for (long id : b.members) {
            Store.User u = store.users.get(id);
            Map<String, Object> m = map();
            m.put("user_id", u.id);
            m.put("name", u.name);
            m.put("avatar", u.avatar);
            out.add(m);
        }
        return out;
    }

    Map<String, Object> invite(Store.Invite i) {
        Store.User u = store.users.get(i.inviterId);
        Store.Book b = store.books.get(i.bookId);
        Map<String, Object> m = map();
        m.put("id", i.id);
        m.put("user_avatar", u.avatar);
        m.put("user_name", u.name);
        m.put("book_logo", b.logo);
        m.put("book_name", b.name);
        return m;
    }

    Map<String, Object> category(Store.Category c) {
        Map<String, Object> m = map();
        m.put("id", c.id);
        m.put("name", c.name);
        m.put("resource", c.resource);
        m.put("type", c.type);
        return m;
    }

    List<Object> categories(List<Store.Category> list) {
        List<Object> out = new ArrayList<>();
        for (Store.Category c : list) {
            out.add(category(c));
        }
        return out;
    }

    // ---- entries ----

    Map<String, Object> entry(Store.Entry e) {
        Store.Category c = store.categories.get(e.categoryId);
        Map<String, Object> m = map();
        m.put("id", e.id);
        m.put("book_id", e.bookId);
        m.put("category_id", e.categoryId);
        m.put("category_name", c.name);
        m.put("resource", c.resource);
        m.put("type", e.type);
        m.put("money", e.money);
        m.put("time", e.time);
        m.put("city", e.city);
        m.put("address", e.address);
        m.put("content", e.content);
        m.put("images", e.images);
        return m;
    }

    Map<String, Object> entryDetail(Store.Entry e) {
        Map<String, Object> m = entry(e);
        m.put("creator", e.creator);
        Store.User u = store.users.get(e.creator);
        m.put("user_name", u == null ? "" : u.name);
        return m;
    }

    // ---- home list, calendar, month detail, all months ----

    /** One month of the book: its totals and its days (newest first), each with its entries. */
    Map<String, Object> month(long bookId, String month) {
        Map<String, List<Store.Entry>> days = new TreeMap<>(Collections.reverseOrder());
        for (Store.Entry e : store.entriesOf(bookId)) {
            if (store.timeKey(e.time, "yyyyMM").equals(month)) {
                days.computeIfAbsent(store.timeKey(e.time, "yyyyMMdd"), k -> new ArrayList<>()).add(e);
            }
        }
        BigDecimal income = BigDecimal.ZERO, outcome = BigDecimal.ZERO;
        List<Object> dayList = new ArrayList<>();
        for (Map.Entry<String, List<Store.Entry>> d : days.entrySet()) {
            BigDecimal[] sums = sums(d.getValue(), e -> true);
            income = income.add(sums[0]);
            outcome = outcome.add(sums[1]);
            List<Object> list = new ArrayList<>();
            for (Store.Entry e : d.getValue()) {
                list.add(entry(e));
            }
            Map<String, Object> day = map();
            day.put("day_time", d.getKey());
            day.put("day_income", sums[0]);
            day.put("day_outcome", sums[1]);
            day.put("list", list);
            dayList.add(day);
        }
        Map<String, Object> m = map();
        m.put("month_time", month);
        m.put("month_income", income);
        m.put("month_outcome", outcome);
        m.put("days", dayList);
        return m;
    }

    /** The newest month holding entries older than lastMonth (any, if empty), or null: no more. */
    Map<String, Object> frontList(long bookId, String lastMonth) {
        for (String month : months(bookId).keySet()) {
            if (lastMonth.isEmpty() || month.compareTo(lastMonth) < 0) {
                return month(bookId, month);
            }
        }
        return null;
    }

    /** Every month holding entries, newest first, with the totals and the largest month sums. */
    Map<String, Object> allMonth(long bookId) {
        BigDecimal totalIncome = BigDecimal.ZERO, totalOutcome = BigDecimal.ZERO;
        BigDecimal maxIncome = BigDecimal.ZERO, maxOutcome = BigDecimal.ZERO;
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<Store.Entry>> mo : months(bookId).entrySet()) {
            BigDecimal[] sums = sums(mo.getValue(), e -> true);
            totalIncome = totalIncome.add(sums[0]);
            totalOutcome = totalOutcome.add(sums[1]);
            maxIncome = maxIncome.max(sums[0]);
            maxOutcome = maxOutcome.max(sums[1]);
            Map<String, Object> m = map();
            m.put("time", mo.getKey());
            m.put("income", sums[0]);
            m.put("outcome", sums[1]);
            list.add(m);
        }
        Map<String, Object> m = map();
        m.put("total_income", totalIncome);
        m.put("total_outcome", totalOutcome);
        m.put("max_income", maxIncome);
        m.put("max_outcome", maxOutcome);
        m.put("month", list);
        return m;
    }

    private Map<String, List<Store.Entry>> months(long bookId) {
        Map<String, List<Store.Entry>> months = new TreeMap<>(Collections.reverseOrder());
        for (Store.Entry e : store.entriesOf(bookId)) {
            months.computeIfAbsent(store.timeKey(e.time, "yyyyMM"), k -> new ArrayList<>()).add(e);
        }
        return months;
    }

    // ---- statistics ----

    /**
     * Sums of one flow type per period. condition month: time is a year, one row per month of it
     * (time yyyyMM); year: one row per year (time yyyy); all: a single row with no time. Only
     * periods holding entries of that type get a row; rows are newest first; each row lists its
     * categories, largest sum first. total is the sum over all rows.
     */
    Map<String, Object> statisticsTime(long bookId, String condition, String time, String type) {
        Map<String, List<Store.Entry>> periods = new TreeMap<>(Collections.reverseOrder());
        for (Store.Entry e : store.entriesOf(bookId)) {
            if (!e.type.equals(type)) {
                continue;
            }
            String key;
            if (condition.equals("month")) {
                if (!store.timeKey(e.time, "yyyy").equals(time.substring(0, 4))) {
                    continue;
                }
                key = store.timeKey(e.time, "yyyyMM");
            } else if (condition.equals("year")) {
                key = store.timeKey(e.time, "yyyy");
            } else {
                key = "";
            }
            periods.computeIfAbsent(key, k -> new ArrayList<>()).add(e);
        }
        BigDecimal total = BigDecimal.ZERO;
        List<Object> list = new ArrayList<>();
        for (Map.Entry<String, List<Store.Entry>> p : periods.entrySet()) {
            BigDecimal count = BigDecimal.ZERO;
            Map<Long, BigDecimal> perCategory = new LinkedHashMap<>();
            for (Store.Entry e : p.getValue()) {
                count = count.add(e.money);
                perCategory.merge(e.categoryId, e.money, BigDecimal::add);
            }
            List<Map.Entry<Long, BigDecimal>> sorted = new ArrayList<>(perCategory.entrySet());
            sorted.sort((a, b) -> b.getValue().compareTo(a.getValue()));
            List<Object> categoryList = new ArrayList<>();
            for (Map.Entry<Long, BigDecimal> c : sorted) {
                Store.Category cat = store.categories.get(c.getKey());
                Map<String, Object> m = map();
                m.put("category_id", cat.id);
                m.put("category_name", cat.name);
                m.put("resource", cat.resource);
                m.put("type", cat.type);
                m.put("count", c.getValue());
                categoryList.add(m);
            }
            total = total.add(count);
            Map<String, Object> row = map();
            row.put("time", p.getKey().isEmpty() ? null : p.getKey());
            row.put("count", count);
            row.put("category_list", categoryList);
            list.add(row);
        }
        Map<String, Object> m = map();
        m.put("time", time);
        m.put("total", total);
        m.put("list", list);
        return m;
    }

    /**
     * One category's entries in a period, newest first, with their sum. The period: condition
     * all = everything; otherwise time yyyyMM = that month, time yyyy = that year.
     */
    Map<String, Object> statisticsCategory(long bookId, String condition, String time, Store.Category c) {
        Predicate<Store.Entry> inPeriod;
        if (condition.equals("all")) {
            inPeriod = e -> true;
        } else if (time.length() == 6) {
            inPeriod = e -> store.timeKey(e.time, "yyyyMM").equals(time);
        } else {
            inPeriod = e -> store.timeKey(e.time, "yyyy").equals(time);
        }
        BigDecimal count = BigDecimal.ZERO;
        List<Object> list = new ArrayList<>();
        for (Store.Entry e : store.entriesOf(bookId)) {
            if (e.categoryId == c.id && inPeriod.test(e)) {
                count = count.add(e.money);
                list.add(entry(e));
            }
        }
        Map<String, Object> m = map();
        m.put("category_id", c.id);
        m.put("category_name", c.name);
        m.put("resource", c.resource);
        m.put("type", c.type);
        m.put("time", condition.equals("all") ? null : time);
        m.put("count", count);
        m.put("list", list);
        return m;
    }

    /** [income, outcome] of the entries that pass the filter. */
    private static BigDecimal[] sums(List<Store.Entry> list, Predicate<Store.Entry> filter) {
        BigDecimal income = BigDecimal.ZERO, outcome = BigDecimal.ZERO;
        for (Store.Entry e : list) {
            if (filter.test(e)) {
                if (e.type.equals(Store.INCOME)) {
                    income = income.add(e.money);
                } else {
                    outcome = outcome.add(e.money);
                }
            }
        }
        return new BigDecimal[]{income, outcome};
    }

    // ---- messages, config, ads ----

    /** Newest first; page counts from 1. */
    List<Object> messages(int pageSize, int page) {
        List<Store.Message> all = new ArrayList<>(store.messages);
        all.sort((a, b) -> a.time != b.time ? Long.compare(b.time, a.time) : Long.compare(b.id, a.id));
        List<Object> out = new ArrayList<>();
        int from = Math.max(0, (page - 1) * pageSize);
        for (int i = from; i < Math.min(all.size(), from + pageSize); i++) {
            Store.Message msg = all.get(i);
            Map<String, Object> m = map();
            m.put("id", msg.id);
            m.put("content", msg.content);
            m.put("time", msg.time);
            m.put("image", msg.image);
            m.put("h5", msg.h5);
            out.add(m);
        }
        return out;
    }

    Map<String, Object> config() {
        Map<String, Object> m = map();
        m.put("ad", tree(store.launchAd));
        m.put("need_upload", store.needUpload);
        List<Object> types = new ArrayList<>();
        for (Map.Entry<Integer, String> t : store.bookTypes.entrySet()) {
            Map<String, Object> type = map();
            type.put("id", t.getKey());
            type.put("name", t.getValue());
            types.add(type);
        }
        m.put("default_types", types);
        m.put("img_service", store.imgService);
        List<Object> logos = new ArrayList<>();
        for (String r : store.resources) {
            Map<String, Object> logo = map();
            logo.put("logo", r);
            logos.add(logo);
        }
        m.put("logos", logos);
        return m;
    }

    Object homeAd() {
        return tree(store.homeAd);
    }

    List<Object> seekAds() {
        List<Object> out = new ArrayList<>();
        for (String ad : store.seekAds) {
            out.add(tree(ad));
        }
        return out;
    }

    private Object tree(String json) {
        try {
            return json == null ? null : mapper.readTree(json);
        } catch (Exception e) {
            throw new IllegalArgumentException(e);
        }
    }
}
