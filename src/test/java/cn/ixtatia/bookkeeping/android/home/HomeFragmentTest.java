package cn.ixtatia.bookkeeping.android.home;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import in.srain.cube.views.ptr.PtrFrameLayout;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.util.ReflectionHelpers;

import java.time.LocalDate;
import java.time.format.DateTimeFormatter;
import java.time.format.TextStyle;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.Ui;
import cn.ixtatia.bookkeeping.android.ui.bookkeeping.AddActivity;
import cn.ixtatia.bookkeeping.android.ui.bookkeeping.DetailActivity;
import cn.ixtatia.bookkeeping.android.ui.calendar.CalendarActivity;
import cn.ixtatia.bookkeeping.android.ui.main.MainActivity;
import cn.ixtatia.bookkeeping.android.ui.main.MainActivityTest;
import cn.ixtatia.bookkeeping.android.ui.main.StartTest;
import cn.ixtatia.bookkeeping.android.ui.message.MessageActivity;
import cn.ixtatia.bookkeeping.android.ui.user.LoginActivity;
import cn.ixtatia.bookkeeping.android.ui.web.AdWebActivity;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.StandIn;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.MonthBookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.source.BookRepository;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import stubserver.StubServer;

import static cn.ixtatia.bookkeeping.data.StandIn.addEntry;
import static cn.ixtatia.bookkeeping.data.StandIn.at;
import static cn.ixtatia.bookkeeping.data.StandIn.category;
import static cn.ixtatia.bookkeeping.data.StandIn.ok;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/**
 * The Home tab, on the main screen the start opens, against the server stand-in.
 */
@RunWith(RobolectricTestRunner.class)
public class HomeFragmentTest {

    /**
     * This formatter writes the six-digit year-month form that the month rows' getMonthTime values
     * are compared against.
     */
    private static final DateTimeFormatter MONTH = DateTimeFormatter.ofPattern("yyyyMM");
    private final LocalDate today = LocalDate.now();
    /**
     * minusMonths also crosses a year boundary, so a January run yields December of the year
     * before.
     */
    private final LocalDate before = today.minusMonths(1);
    /**
     * This is a time on day 10 of the month before, so it always lands in the previous calendar
     * month.
     */
    private final long monthBefore = at(before.getYear(), before.getMonthValue(), 10);

    private MainActivity main;
    private HomeFragment home;
    private RecyclerView list;

    @Before
    public void setUp() throws Exception {
        StandIn.pointApp();
    }

    private void open() {
        main = StartTest.showMain(StartTest.launch());
        ViewPager pager = main.findViewById(R.id.vpContent);
        // Home is page 0. The code relies on getItem returning the attached fragment, since it
        // reads that fragment's view right away.
        home = (HomeFragment) ((FragmentPagerAdapter) pager.getAdapter()).getItem(0);
        list = home.getView().findViewById(R.id.rvBookkeepingList);
    }

    private List<String> texts() {
        return Ui.texts(list, new ArrayList<>());
    }

    /** The months of the list's month rows, in order. */
    private List<String> months() {
        List<String> months = new ArrayList<>();
        // The adapter's private "items" field is read by reflection, so renaming that field breaks
        // months().
        for (Object row : (List<?>) ReflectionHelpers.getField(list.getAdapter(), "items")) {
            if (row instanceof MonthBookkeepingBean) {
                months.add(((MonthBookkeepingBean) row).getMonthTime());
            }
        }
        return months;
    }

    /** The row at the position, once the list has laid it out. */
    private View row(int position) {
        // findViewHolderForAdapterPosition stays null until the row is laid out on screen, so the
        // code waits for it.
        Ui.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    /** A reload asked for while a page is loading is dropped, so a test waits for quiet first. */
    private void waitForQuiet() {
        // The presenter's private isLoadingMonth flag is polled by reflection until no month load
        // is running.
        Ui.waitFor(() -> !(boolean) ReflectionHelpers.getField(ReflectionHelpers.getField(home, "presenter"), "isLoadingMonth"));
    }

    /** The outcome on the top month row. */
    private String outcome() {
        // Row 0 is always the top month row, which holds the month's outcome total.
        return ((TextView) row(0).findViewById(R.id.tvOutcome)).getText().toString();
    }

    private String started() {
        return shadowOf(main).getNextStartedActivity().getComponent().getClassName();
    }

    private String categoryName(long book, String type) {
        // ok() unwraps the response, and the first category of the given type is the one the
        // entries are recorded under.
        return ok(BookRepository.INSTANCE.loadCategory(book, type).blockingFirst()).get(0).getName();
    }

    @Test
    public void theFeedShowsTheMonthRowDayHeadersAndEntriesThenTheMonthBefore() {
        long book = MainActivityTest.logIn().getDefaultBook();
        // The current time is passed as a millisecond string. The image list is a JSON array with
        // two names, which later gives the image list two items.
        ok(BookRepository.INSTANCE.addBookkeeping(book, category(book, "outcome", 0), "12.5", String.valueOf(System.currentTimeMillis()),
                "Hangzhou", "West Lake", "noodles", "[\"a.png\",\"b.png\"]").blockingFirst());
        addEntry(book, category(book, "income", 0), "300", monthBefore);
        open();

        Ui.waitFor(() -> months().size() == 2);
        // The newest month comes first, followed by the month before.
        assertEquals(Arrays.asList(MONTH.format(today), MONTH.format(before)), months());
        // The first three texts belong to the header above the list. The month row's eight texts
        // fill indices 3 to 10, and today's day row and the entry follow. Income is 0.00 because
        // the 300 income lies in the month before.
        assertEquals(Arrays.asList(String.valueOf(today.getMonthValue()), "月", "收入", "0.00", "支出", "12.50", "结余", "1987.50",
                "今天", today.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.CHINA), "收入：0.00 支出：12.50",
                categoryName(book, "outcome"), "noodles", "-12.50"), texts().subList(3, 17));
        // The city and the place are joined with " · ".
        assertEquals("Hangzhou · West Lake", ((TextView) row(2).findViewById(R.id.tvLocation)).getText().toString());
        assertEquals(2, ((RecyclerView) row(2).findViewById(R.id.rvImages)).getAdapter().getItemCount());
    }

    @Test
    public void todayIsThereWhenItsMonthHasNoEntries() {
        long book = MainActivityTest.logIn().getDefaultBook();
        // The only entry is in the month before, yet this month still gets a row with today in it.
        addEntry(book, category(book, "income", 0), "300", monthBefore);
        open();

        Ui.waitFor(() -> months().size() == 2);
        assertEquals(Arrays.asList(MONTH.format(today), MONTH.format(before)), months());
        // The three header texts plus the month row's eight texts make 11, so today's day row
        // starts at index 11 and shows zero totals.
        assertEquals(Arrays.asList("今天", today.getDayOfWeek().getDisplayName(TextStyle.FULL, Locale.CHINA), "收入：0.00 支出：0.00"),
                texts().subList(11, 14));
    }

    @Test
    public void scrollingToTheEndLoadsTheMonthBefore() {
        long book = MainActivityTest.logIn().getDefaultBook();
        for (int i = 1; i <= 9; i++) {
            addEntry(book, category(book, "outcome", 0), String.valueOf(i), System.currentTimeMillis());
        }
        addEntry(book, category(book, "income", 0), "300", monthBefore);
        open();

        // month, day, 9 entries, day end and the loading row: too long to pull the next month itself
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 13);
        // Only this month is loaded so far, because the rows already overfill the screen and the
        // next month has not been pulled.
        assertEquals(Arrays.asList(MONTH.format(today)), months());
        // Scrolling far past the end reaches the loading row, which asks for the month before.
        list.scrollBy(0, 100000);
        Ui.waitFor(() -> months().size() == 2);
        assertEquals(MONTH.format(before), months().get(1));
    }

    private void pullDown() {
        PtrFrameLayout ptr = (PtrFrameLayout) list.getParent();
        // no animations: the paused looper's clock stands still, so they would never end
        ptr.setDurationToClose(0);
        ptr.setDurationToCloseHeader(0);
        ptr.setLoadingMinTime(0);
        long t = SystemClock.uptimeMillis();
        // Every event shares the same time t. The finger moves from y 100 to 700 in 30 steps of 20
        // px, a 600 px drag.
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
        for (int y = 120; y <= 700; y += 20) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_MOVE, 100, y, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_UP, 100, 700, 0));
    }

    @Test
    public void pullingDownAtTheTopReloads() {
        long book = MainActivityTest.logIn().getDefaultBook();
        addEntry(book, category(book, "outcome", 0), "12.5", System.currentTimeMillis());
        open();
        // The test waits for the first load to finish before changing data.
        Ui.waitFor(() -> texts().contains("-12.50"));

        // The second entry exists only on the server, so the outcome can change from 12.50 to
        // 19.50 only through a reload.
        addEntry(book, category(book, "outcome", 0), "7", System.currentTimeMillis());
        waitForQuiet();
        pullDown();
        Ui.waitFor(() -> outcome().equals("19.50"));
    }

    @Test
    public void choosingABookInTheBookListSelectsItAndHomeShowsIt() {
        MainActivityTest.logIn();
        BookBean trip = ok(BookRepository.INSTANCE.createBook("logo_02.png", "Trip", 1, "N", "300").blockingFirst());
        addEntry(trip.getId(), category(trip.getId(), "outcome", 0), "45", System.currentTimeMillis());
        open();
        Ui.waitFor(() -> months().size() == 1);
        waitForQuiet();

        // Tapping the book name on the month row opens the book list dialog under the tag
        // "book_list".
        row(0).findViewById(R.id.tvBookName).performClick();
        Ui.waitFor(() -> home.getChildFragmentManager().findFragmentByTag("book_list") != null);
        RecyclerView books = ((DialogFragment) home.getChildFragmentManager().findFragmentByTag("book_list")).getDialog().findViewById(R.id.rvBookList);
        // The dialog's rows appear asynchronously, so the laid-out children are searched again on
        // every poll. performClick returns true once Trip's row has a listener to run, and that
        // ends the wait.
        Ui.waitFor(() -> {
            for (int i = 0; i < books.getChildCount(); i++) {
                if ("Trip".equals(((TextView) books.getChildAt(i).findViewById(R.id.tvBookName)).getText().toString())) {
                    return books.getChildAt(i).performClick();
                }
            }
            return false;
        });
        Ui.waitFor(() -> texts().contains("-45.00"));
        // The first visible text is the selected book's name in the header.
        assertEquals("Trip", texts().get(0));
        // The choice is also stored as the selected book.
        assertEquals(trip.getId(), PreferenceRepository.INSTANCE.getSelectedBook().getId());
    }

    @Test
    public void withTheAdSwitchOnTheFirstDayFooterShowsTheHomeAdThatOpensItsTarget() {
        StandIn.SERVER.setNeedUpload(true);
        StandIn.SERVER.setHomeAd(StubServer.adPlan(3, "home", 33, "c.png", "http://127.0.0.1/c"));
        PreferenceRepository.showHomeAd = true; // as in a new process
        long book = MainActivityTest.logIn().getDefaultBook();
        // with a single book the home ad stays off
        ok(BookRepository.INSTANCE.createBook("logo_02.png", "Trip", 1, "N", "300").blockingFirst());
        addEntry(book, category(book, "income", 0), "300", monthBefore);
        open();

        // The rows run this month, today, today's footer, and so on, so row 2 is the first day's
        // footer that carries the ad image.
        Ui.waitFor(() -> months().size() == 2 && row(2).findViewById(R.id.ivAd).getVisibility() == View.VISIBLE);
        row(2).performClick();
        assertEquals(AdWebActivity.class.getName(), started());
        // 33 is the ad's third adPlan argument, and it is reported once the tap opens the ad page.
        Ui.waitFor(() -> StandIn.SERVER.adReports().stream().anyMatch(r -> r[0] == 1 && r[1] == 33));

        // Row 1 is today's day row, which has no entries and so shows the no-data view.
        row(1).findViewById(R.id.tvNoData).performClick();
        assertEquals(AddActivity.class.getName(), started());
    }

    @Test
    public void loggedOutThePromptTheIconsAndTheEmptyDayLeadToLogin() {
        open();
        // The test waits until row 2 is laid out, so the rows it taps below already exist.
        row(2);
        assertEquals(View.VISIBLE, home.getView().findViewById(R.id.gpNotLogin).getVisibility());
        View[] taps = {home.getView().findViewById(R.id.ivLogin), row(0).findViewById(R.id.ivCalendar),
                row(0).findViewById(R.id.ivMessage), row(2)};
        // Each started() call removes that tap's intent, so every assertion sees only its own tap.
        for (View tap : taps) {
            tap.performClick();
            assertEquals(LoginActivity.class.getName(), started());
        }
    }

    @Test
    public void loggedInTheIconsAnEntryAndTheEmptyDayOpenTheirScreens() {
        long book = MainActivityTest.logIn().getDefaultBook();
        addEntry(book, category(book, "income", 0), "300", monthBefore);
        open();
        // rows: this month, today, its end, the month before, its day, the entry, its end
        Ui.waitFor(() -> months().size() == 2);
        // Scrolling to row 6 brings the entry row 5 into the laid-out range.
        list.scrollToPosition(6);
        row(5).performClick();
        assertEquals(DetailActivity.class.getName(), started());

        list.scrollToPosition(0);
        row(0).findViewById(R.id.ivCalendar).performClick();
        assertEquals(CalendarActivity.class.getName(), started());
        row(0).findViewById(R.id.ivMessage).performClick();
        assertEquals(MessageActivity.class.getName(), started());
        // Row 2 is today's empty footer, and tapping it leads to adding an entry.
        row(2).performClick();
        assertEquals(AddActivity.class.getName(), started());
    }

    @Test
    public void theFeedReloadsOnItsMessages() {
        long book = MainActivityTest.logIn().getDefaultBook();
        addEntry(book, category(book, "outcome", 0), "1", System.currentTimeMillis());
        open();
        Ui.waitFor(() -> texts().contains("-1.00"));

        int total = 1;
        // After each message type, one more 1.00 entry exists on the server. The expected outcome
        // therefore goes 2.00, 3.00 … 7.00, and only a reload triggered by that message can show
        // it.
        for (int type : new int[]{20, 21, 49, 51, 52, 54}) {
            addEntry(book, category(book, "outcome", 0), "1", System.currentTimeMillis());
            // The expected value is fixed before the lambda, because the lambda can only capture
            // effectively final values.
            String expected = ++total + ".00";
            // A reload posted during a running load is dropped, so the test waits for quiet before
            // posting.
            waitForQuiet();
            RxBus.getInstance().post(new RxMessages(type));
            Ui.waitFor(() -> expected.equals(outcome()));
        }
    }
}
