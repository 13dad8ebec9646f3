package cn.ixtatia.bookkeeping.data;

import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.robolectric.RuntimeEnvironment;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.math.BigDecimal;
import java.util.Arrays;

import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.SeekBean;
import cn.ixtatia.bookkeeping.data.bean.UserInfoBean;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class PreferenceRepositoryTest {

    private final PreferenceRepository repository = PreferenceRepository.INSTANCE;

    @Before
    public void setUp() throws Exception {
        TestState.forgetPreferenceCache();
    }

    private static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /**
     * Waits for the repository's background writes (pairs of a key and a text its stored value
     * holds by then), then reads everything anew.
     */
    private static void reloadAfterWrites(String... keysAndTexts) throws Exception {
        for (int k = 0; k < keysAndTexts.length; k += 2) {
            for (int i = 0; i < 300 && !prefs().getString(keysAndTexts[k], "").contains(keysAndTexts[k + 1]); i++) {
                Thread.sleep(10);
            }
        }
        TestState.forgetPreferenceCache();
    }

    private static BookBean book(long id, String name) {
        BookBean book = new BookBean();
        book.setId(id);
        book.setName(name);
        book.setBudget(new BigDecimal("100"));
        return book;
    }

    @Test
    public void loggedOutGetsTheDefaultBookSelected() {
        assertFalse(repository.isLogin());
        BookBean selected = repository.getSelectedBook();
        assertEquals(-1, selected.getId());
        assertEquals(0, new BigDecimal(2000).compareTo(selected.getBudget()));
        assertEquals(Arrays.asList(selected), repository.getUserBookList());
    }

    @Test
    public void userBooksAndSelectionAreKeptOverPreferences() throws Exception {
        UserInfoBean user = new UserInfoBean();
        user.setId(5);
        user.setName("li");
        user.setDefaultBook(12);
        repository.setUserInfo(user);
        repository.setUserBookList(Arrays.asList(book(11, "a"), book(12, "b")));
        assertEquals(11, repository.getSelectedBook().getId());
        repository.setSelectedBook(book(12, "b"));
        repository.setUserBookList(Arrays.asList(book(11, "a2"), book(12, "b2")));
        assertEquals("b2", repository.getSelectedBook().getName());

        reloadAfterWrites("user_info", "li", "books", "b2");
        assertEquals("li", repository.getUserInfo().getName());
        assertEquals(2, repository.getUserBookList().size());
        assertEquals("b2", repository.getSelectedBook().getName());

        repository.loginOut();
        assertFalse(repository.isLogin());
        assertEquals(-1, repository.getSelectedBook().getId());
    }

    @Test
    public void storedSelectionOfZeroFallsBackToTheUsersDefaultBook() throws Exception {
        UserInfoBean user = new UserInfoBean();
        user.setDefaultBook(12);
        repository.setUserInfo(user);
        repository.setUserBookList(Arrays.asList(book(11, "a"), book(12, "b")));
        repository.setSelectedBook(null);
        reloadAfterWrites("user_info", "12", "books", "\"b\"");
        repository.getUserInfo();
        repository.getUserBookList();
        assertEquals(12, repository.getSelectedBook().getId());
    }

    @Test
    public void wishesAreKeptNewestFirst() throws Exception {
        SeekBean first = new SeekBean();
        first.setName("bike");
        first.setTotal(new BigDecimal("300"));
        SeekBean second = new SeekBean();
        second.setName("trip");
        repository.addSeek(first);
        // Each add writes on a thread of its own: the second waits for the first to land.
        reloadAfterWrites("seek", "bike");
        repository.getSeekList();
        repository.addSeek(second);
        reloadAfterWrites("seek", "trip");
        assertEquals("trip", repository.getSeekList().get(0).getName());
        assertEquals(0, new BigDecimal("300").compareTo(repository.getSeekList().get(1).getTotal()));
    }
}
