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
import cn.ixtatia.bookkeeping.data.bean.BookMemberBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingDetailBean;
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
    private String ownerMobile;
    private UserInfoBean owner;
    private long book;

    @Before
    public void setUp() throws Exception {
        StandIn.pointApp();
        ownerMobile = StandIn.newMobile();
        owner = login(ownerMobile);
        book = owner.getDefaultBook();
    }

    private List<String> names(String type) {
        List<String> names = new ArrayList<>();
        for (CategoryBean c : ok(books.loadCategory(book, type).blockingFirst())) {
            names.add(c.getName());
        }
        return names;
    }

    /** The owner invites a new user, who joins the book and is the one logged in afterwards. */
    private UserInfoBean newMember() {
        String code = ok(books.inviteCreate(book).blockingFirst());
        UserInfoBean member = login();
        ok(books.joinInvite(ok(books.inviteInfo(code).blockingFirst()).getId()).blockingFirst());
        return member;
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

    @Test
    public void editBookAnswersTheChangedBook() {
        BookBean edited = ok(books.editBook(book, "Home", "logo_05.png", "800.5", "Y").blockingFirst());
        assertEquals(Arrays.asList("Home", "logo_05.png", "Y"), Arrays.asList(edited.getName(), edited.getLogo(), edited.getIfShare()));
        assertMoney("800.5", edited.getBudget());
    }

    @Test
    public void removeBookTakesItOffTheList() {
        long trip = ok(books.createBook("logo_03.png", "Trip", 1, "N", "300").blockingFirst()).getId();
        assertEquals("0000", books.removeBook(trip).blockingFirst().getCode());
        List<BookBean> left = ok(books.getAllBook().blockingFirst());
        assertEquals(1, left.size());
        assertEquals(book, left.get(0).getId());
    }

    // ---- invites and members ----

    @Test
    public void inviteInfoNamesTheInviterAndBookOfACreatedCode() {
        String code = ok(books.inviteCreate(book).blockingFirst());
        login();
        InviteInfoBean info = ok(books.inviteInfo(code).blockingFirst());
        assertEquals(owner.getName(), info.getUserName());
        assertEquals("默认账本", info.getBookName());
    }

    @Test
    public void joinInviteAnswersTheSharedBookAndListsIt() {
        String code = ok(books.inviteCreate(book).blockingFirst());
        login();
        BookBean joined = ok(books.joinInvite(ok(books.inviteInfo(code).blockingFirst()).getId()).blockingFirst());
        assertEquals(book, joined.getId());
        assertEquals("Y", joined.getIfShare());
        assertEquals(2, ok(books.getAllBook().blockingFirst()).size());
    }

    @Test
    public void bookMemberListNamesEveryMember() {
        UserInfoBean member = newMember();
        List<BookMemberBean> members = ok(books.bookMemberList(book).blockingFirst());
        assertEquals(Arrays.asList(owner.getId(), member.getId()),
                Arrays.asList(members.get(0).getUserId(), members.get(1).getUserId()));
        assertEquals(member.getName(), members.get(1).getName());
    }

    @Test
    public void removeMemberLeavesTheOwnerAlone() {
        UserInfoBean member = newMember();
        login(ownerMobile);
        assertEquals("0000", books.removeMember(book, member.getId()).blockingFirst().getCode());
        List<BookMemberBean> members = ok(books.bookMemberList(book).blockingFirst());
        assertEquals(1, members.size());
        assertEquals(owner.getId(), members.get(0).getUserId());
    }

    @Test
    public void aBookOfOthersAnswers030019() {
        login();
        assertEquals("030019", books.loadCategory(book, "income").blockingFirst().getCode());
    }

    // ---- categories ----

    @Test
    public void loadCategoryListsTheTypesCategoriesInOrder() {
        assertEquals(Arrays.asList("工资", "奖金", "理财", "其他"), names("income"));
    }

    @Test
    public void addCategoryListsItLast() {
        CategoryBean added = ok(books.addCategory(book, "outcome", "宠物", "outcome_09.png").blockingFirst());
        assertEquals("宠物", added.getName());
        assertEquals("outcome_09.png", added.getResource());
        List<CategoryBean> list = ok(books.loadCategory(book, "outcome").blockingFirst());
        assertEquals(added.getId(), list.get(list.size() - 1).getId());
    }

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

    // ---- entries ----

    @Test
    public void addBookkeepingAnswersTheEntry() {
        long time = at(2023, 4, 1);
        BookkeepingBean entry = ok(books.addBookkeeping(book, category(book, "outcome", 0), "12.5", String.valueOf(time),
                "上海", "Road 1", "lunch", "[\"a.jpg\",\"b.jpg\"]").blockingFirst());
        assertEquals(Arrays.asList("餐饮", "outcome", "上海", "Road 1", "lunch"), Arrays.asList(entry.getCategoryName(),
                entry.getType(), entry.getCity(), entry.getAddress(), entry.getContent()));
        assertMoney("12.5", entry.getMoney());
        assertEquals(time, entry.getTime());
        assertEquals(Arrays.asList("a.jpg", "b.jpg"), entry.getImages());
    }

    @Test
    public void editBookkeepingAnswersTheChangedEntry() {
        long id = addEntry(book, category(book, "outcome", 0), "12.5", at(2023, 4, 1)).getId();
        BookkeepingBean edited = ok(books.editBookkeeping(id, category(book, "income", 0), "30", String.valueOf(at(2023, 4, 2)),
                "", "", "pay", "").blockingFirst());
        assertEquals(Arrays.asList(id, book), Arrays.asList(edited.getId(), edited.getBookId()));
        assertEquals(Arrays.asList("工资", "income", "pay"), Arrays.asList(edited.getCategoryName(), edited.getType(), edited.getContent()));
        assertMoney("30", edited.getMoney());
    }

    @Test
    public void removeBookkeepingTakesItOffTheMonth() {
        long id = addEntry(book, category(book, "outcome", 0), "12.5", at(2023, 4, 1)).getId();
        assertEquals("0000", books.removeBookkeeping(id).blockingFirst().getCode());
        MonthBookkeepingBean month = ok(books.monthDetail(book, "202304").blockingFirst());
        assertEquals(0, month.getDays().size());
        assertMoney("0", month.getMonthOutcome());
    }

    @Test
    public void loadBookkeepingCarriesItsCreatorAndUserName() {
        long id = addEntry(book, category(book, "outcome", 2), "8", at(2023, 4, 1)).getId();
        BookkeepingDetailBean detail = ok(books.loadBookkeeping(id).blockingFirst());
        assertEquals(owner.getId(), detail.getCreator());
        assertEquals(owner.getName(), detail.getUserName());
        assertEquals("交通", detail.getCategoryName());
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

    @Test
    public void monthDetailSumsTheMonthAndItsDaysNewestFirst() {
        addEntry(book, category(book, "outcome", 0), "10", at(2023, 5, 2));
        addEntry(book, category(book, "outcome", 1), "5", at(2023, 5, 20));
        addEntry(book, category(book, "income", 0), "100", at(2023, 5, 20));
        addEntry(book, category(book, "income", 0), "1", at(2023, 6, 1));
        MonthBookkeepingBean month = ok(books.monthDetail(book, "202305").blockingFirst());
        assertMoney("100", month.getMonthIncome());
        assertMoney("15", month.getMonthOutcome());
        assertEquals("20230520", month.getDays().get(0).getDayTime());
        assertMoney("5", month.getDays().get(0).getDayOutcome());
        assertEquals(2, month.getDays().get(0).getList().size());
        assertEquals(2, month.getDays().size());
    }
}
