package cn.ixtatia.bookkeeping.data;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.CategoryBean;
import cn.ixtatia.bookkeeping.data.bean.InviteInfoBean;
import cn.ixtatia.bookkeeping.data.bean.MonthBookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.UserInfoBean;
import cn.ixtatia.bookkeeping.data.source.BookRepository;

import static cn.ixtatia.bookkeeping.data.StandIn.addEntry;
import static cn.ixtatia.bookkeeping.data.StandIn.assertMoney;
import static cn.ixtatia.bookkeeping.data.StandIn.at;
import static cn.ixtatia.bookkeeping.data.StandIn.category;
import static cn.ixtatia.bookkeeping.data.StandIn.login;
import static cn.ixtatia.bookkeeping.data.StandIn.ok;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

@RunWith(RobolectricTestRunner.class)
public class BookRepositoryTest {

    private final BookRepository books = BookRepository.INSTANCE;
    private UserInfoBean owner;
    private long book;

    @Before
    public void setUp() throws Exception {
        StandIn.pointApp();
        owner = login();
        book = owner.getDefaultBook();
    }

    private List<String> names(String type) {
        List<String> names = new ArrayList<>();
        for (CategoryBean c : ok(books.loadCategory(book, type).blockingFirst())) {
            names.add(c.getName());
        }
        return names;
    }

    // ---- books ----

    @Test
    public void getAllBookCarriesTheMonthOutcomeOfItsEntries() {
        addEntry(book, category(book, "outcome", 0), "12.5", System.currentTimeMillis());
        BookBean listed = ok(books.getAllBook().blockingFirst()).get(0);
        assertEquals(book, listed.getId());
        assertMoney("12.5", listed.getOutcome());
        assertMoney("0", listed.getIncome());
    }

    @Test
    public void createBookAnswersTheNewBook() {
        BookBean created = ok(books.createBook("logo_03.png", "Trip", 1, "Y", "300").blockingFirst());
        assertEquals(Arrays.asList("Trip", "logo_03.png", "日常", "Y"),
                Arrays.asList(created.getName(), created.getLogo(), created.getTypeName(), created.getIfShare()));
        assertMoney("300", created.getBudget());
        assertEquals(owner.getId(), created.getOwnerId());
        assertEquals(2, ok(books.getAllBook().blockingFirst()).size());
    }

    // ---- invites ----

    @Test
    public void inviteInfoNamesTheInviterAndBookOfACreatedCode() {
        String code = ok(books.inviteCreate(book).blockingFirst());
        login();
        InviteInfoBean info = ok(books.inviteInfo(code).blockingFirst());
        assertEquals(owner.getName(), info.getUserName());
        assertEquals("默认账本", info.getBookName());
    }

    // ---- categories ----

    @Test
    public void orderCategoryListsThemInTheNewOrder() {
        List<String> ids = new ArrayList<>();
        for (CategoryBean c : ok(books.loadCategory(book, "income").blockingFirst())) {
            ids.add(0, String.valueOf(c.getId()));
        }
        assertEquals("0000", books.orderCategory(book, "income", String.join(",", ids)).blockingFirst().getCode());
        List<String> reversed = new ArrayList<>(Arrays.asList("工资", "奖金", "理财", "其他"));
        Collections.reverse(reversed);
        assertEquals(reversed, names("income"));
    }

    @Test
    public void removeCategoryTakesItOffTheList() {
        assertEquals("0000", books.removeCategory(book, category(book, "income", 1)).blockingFirst().getCode());
        assertEquals(Arrays.asList("工资", "理财", "其他"), names("income"));
    }

    // ---- months ----

    @Test
    public void frontListPagesBackAMonthAtATime() {
        addEntry(book, category(book, "outcome", 0), "7", at(2023, 1, 9));
        addEntry(book, category(book, "outcome", 0), "3", at(2023, 3, 2));
        assertEquals("202303", ok(books.frontList(book, "").blockingFirst()).getMonthTime());
        MonthBookkeepingBean before = ok(books.frontList(book, "202303").blockingFirst());
        assertEquals("202301", before.getMonthTime());
        assertMoney("7", before.getMonthOutcome());
        assertNull(ok(books.frontList(book, "202301").blockingFirst()));
    }
}
