/*
 * Drives the calendar tab of CalendarActivity through its views under Robolectric. Each test logs
 * a new user in, makes one outcome and one income category in the selected book, and adds entries
 * through StandIn. It then opens the screen the way a caller does, by taking the Intent that
 * CalendarActivity.start records on a plain activity. The helpers read the day strip, the chosen
 * day and the entry list from the fragment's view, which is kept in page. Every controller opened
 * goes into opened, so tearDown can pause, stop and destroy it after each test.
 */
package cn.ixtatia.bookkeeping.android.ui.calendar;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;
import org.robolectric.RuntimeEnvironment;

import com.contrarywind.view.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.time.LocalDate;
import java.time.ZoneId;
import java.util.ArrayList;

import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.Ui;
import cn.ixtatia.bookkeeping.android.ui.bookkeeping.AddActivity;
import cn.ixtatia.bookkeeping.android.ui.bookkeeping.DetailActivity;
import cn.ixtatia.bookkeeping.app.FormatUtils;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.StandIn;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.source.BookRepository;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;

import static cn.ixtatia.bookkeeping.data.StandIn.addEntry;
import static cn.ixtatia.bookkeeping.data.StandIn.at;
import static cn.ixtatia.bookkeeping.data.StandIn.category;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** CalendarActivity's calendar page, as the Mine tab and the home header open it. */
@RunWith(RobolectricTestRunner.class)
public class CalendarTest {

    /**
     * Read once when the class loads, so the month and the today marker the tests expect follow
     * the date of the run.
     */
    static final LocalDate TODAY = LocalDate.now();
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Every controller built by open() is listed here so tearDown can take it down in order.
     */
    private final ArrayList<ActivityController<?>> opened = new ArrayList<>();
    private BookBean book;
    /**
     * Ids of the first outcome and first income category in the book, made fresh for each test in
     * setUp.
     */
    private long food, salary;
    private View page;

    /** Logs a new user in and stores the user and books as the app does. */
    public static BookBean logIn() throws Exception {
        // The app must be pointed at StandIn before login and book calls, because those calls go
        // through it.
        StandIn.pointApp();
        PreferenceRepository.INSTANCE.setUserInfo(StandIn.login());
        // The book list is fetched and stored before getSelectedBook is read, since the selected
        // book comes from that stored list.
        PreferenceRepository.INSTANCE.setUserBookList(StandIn.ok(BookRepository.INSTANCE.getAllBook().blockingFirst()));
        return PreferenceRepository.INSTANCE.getSelectedBook();
    }

    @Before
    public void setUp() throws Exception {
        // MonthsTest shares logIn, so each test here starts from a newly logged-in user with a
        // fresh book.
        book = logIn();
        food = category(book.getId(), "outcome", 0);
        salary = category(book.getId(), "income", 0);
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            // Controllers are taken down in the order they were opened, and each goes through
            // pause, stop and destroy.
            c.pause().stop().destroy();
        }
    }

    /** Opens the calendar through CalendarActivity.start and shows its calendar tab. */
    private void open() {
        // CalendarActivity.start needs a real activity to start from, and the Intent it sends is
        // read back from this caller's shadow.
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        CalendarActivity.start(caller, book);
        ActivityController<CalendarActivity> c = Robolectric.buildActivity(CalendarActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();
        opened.add(c);
        // The screen holds two fragments, the all-months page at index 0 and the calendar at index
        // 1; both must be attached before the tab is switched.
        Ui.waitFor(() -> c.get().getSupportFragmentManager().getFragments().size() == 2);
        c.get().findViewById(R.id.rbCalendar).performClick();
        // Index 1 is the calendar fragment, so page is the view every later helper reads from.
        page = c.get().getSupportFragmentManager().getFragments().get(1).getView();
        // tvLeft stays empty until the month's totals arrive, so this wait marks the end of the
        // first load.
        Ui.waitFor(() -> text(R.id.tvLeft).length() > 0);
    }

    private String text(int id) {
        return ((TextView) page.findViewById(id)).getText().toString();
    }

    /** The day's cell in the strip, scrolled into view. */
    private View cell(int day) {
        RecyclerView strip = page.findViewById(R.id.rvCalendarList);
        // Day d sits at adapter position d - 1. A RecyclerView only binds rows that are on screen,
        // so the strip is scrolled first and the holder is awaited before it is used.
        strip.scrollToPosition(day - 1);
        Ui.waitFor(() -> strip.findViewHolderForAdapterPosition(day - 1) != null);
        return strip.findViewHolderForAdapterPosition(day - 1).itemView;
    }

    private String badge(int day) {
        TextView count = cell(day).findViewById(R.id.tvCount);
        // A hidden count badge reads as the empty string, so a day with no entries compares equal
        // to "".
        return count.getVisibility() == View.VISIBLE ? count.getText().toString() : "";
    }

    private boolean chosen(int day) {
        // The cast assumes vContent's background is a plain ColorDrawable. A day counts as chosen
        // only when that colour equals calendar_bg.
        return ((ColorDrawable) cell(day).findViewById(R.id.vContent).getBackground()).getColor() == app.getColor(R.color.calendar_bg);
    }

    private RecyclerView entries() {
        return page.findViewById(R.id.rvBookkeepingList);
    }

    /** Picks the month in the picker the title opens. */
    private void pickMonth(int year, int month) {
        // The month picker opens from a click on the title and is read back as the latest dialog.
        page.findViewById(R.id.tvTitle).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The picker is reached by walking its layout. Under the content view, child 0 of child 0
        // holds two bars. Bar 1 holds the wheels: wheel 0 is the year, counted from 2016 so 2022
        // is item 6, and wheel 2 is the month, counted from 0. In bar 0, child 2 is the control
        // clicked to apply the choice.
        ViewGroup bars = (ViewGroup) ((ViewGroup) ((ViewGroup) picker.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        ViewGroup wheels = (ViewGroup) bars.getChildAt(1);
        ((WheelView) wheels.getChildAt(0)).setCurrentItem(year - 2016);
        ((WheelView) wheels.getChildAt(2)).setCurrentItem(month - 1);
        ((ViewGroup) bars.getChildAt(0)).getChildAt(2).performClick();
        // The title changes only once the new month is in place, so the caller can read the strip
        // straight after this returns.
        Ui.waitFor(() -> text(R.id.tvTitle).equals(year + "年 " + month + "月"));
    }

    @Test
    public void theStripShowsTheMonthWithTodayAndEachDaysTotalsAndADayListsItsEntries() {
        // Two entries on the 1st of the current month: outcome 20 and income 100.
        addEntry(book.getId(), food, "20", at(TODAY.getYear(), TODAY.getMonthValue(), 1));
        addEntry(book.getId(), salary, "100", at(TODAY.getYear(), TODAY.getMonthValue(), 1));
        open();

        assertEquals(TODAY.getYear() + "年 " + TODAY.getMonthValue() + "月", text(R.id.tvTitle));
        // The strip has one cell per day, so a 30-day month gives 30 items.
        assertEquals(TODAY.lengthOfMonth(), ((RecyclerView) page.findViewById(R.id.rvCalendarList)).getAdapter().getItemCount());
        assertEquals(View.VISIBLE, cell(TODAY.getDayOfMonth()).findViewById(R.id.ivToday).getVisibility());
        // Both entries of the 1st count toward its badge, the income and the outcome alike.
        assertEquals("2", badge(1));
        // tvLeft takes the income first and the outcome second, so this month gives 100.00 and
        // then 20.00.
        assertEquals(String.format(app.getString(R.string.home_day_time_count), "100.00", "20.00"), text(R.id.tvLeft));
        // The balance is the book budget minus the month's outcome only. The income of 100 does
        // not enter it, so a budget B shows B - 20.
        assertEquals("结余：" + FormatUtils.formatTwoDecimals(book.getBudget().subtract(new java.math.BigDecimal(20))), text(R.id.tvRight));

        cell(1).findViewById(R.id.vContent).performClick();
        // Clicking a day loads its entries asynchronously. The wait covers both the count of 2 and
        // the first row being bound, so it can be clicked.
        Ui.waitFor(() -> entries().getAdapter().getItemCount() == 2 && entries().findViewHolderForAdapterPosition(0) != null);
        assertTrue(chosen(1));
        entries().findViewHolderForAdapterPosition(0).itemView.performClick();
        Intent detail = shadowOf(app).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), detail.getComponent().getClassName());
        // The entry row passes the whole BookkeepingBean under the "bookkeeping" extra, and its
        // time shows it is the entry of the 1st.
        assertEquals(at(TODAY.getYear(), TODAY.getMonthValue(), 1), ((BookkeepingBean) detail.getSerializableExtra("bookkeeping")).getTime());
    }

    @Test
    public void theAddButtonAddsOnTheChosenDay() {
        open();
        // Day 3 is chosen first, so the add button uses that day and not today.
        cell(3).findViewById(R.id.vContent).performClick();
        page.findViewById(R.id.ivAdd).performClick();
        Intent add = shadowOf(app).getNextStartedActivity();
        assertEquals(AddActivity.class.getName(), add.getComponent().getClassName());
        // The "time" extra is midnight at the start of the chosen day in the system zone, in epoch
        // millis. The default of 0 would fail the check if the extra were missing.
        assertEquals(TODAY.withDayOfMonth(3).atStartOfDay(ZoneId.systemDefault()).toInstant().toEpochMilli(), add.getLongExtra("time", 0));
    }

    /** Given an empty day list, the page shows no days or entries and its add button adds nothing. */
    @Test
    public void anEmptyStripShowsNoEntriesAndItsAddButtonAddsNothing() {
        open();
        // opened.get(0) is the only controller this test built, and fragment 1 is the calendar.
        CalendarFragment calendar = (CalendarFragment) ((CalendarActivity) opened.get(0).get()).getSupportFragmentManager().getFragments().get(1);
        calendar.showDays(new ArrayList<>());
        // Starts recorded earlier are cleared, so the null check below reflects only the add
        // click.
        shadowOf(app).clearNextStartedActivities();
        page.findViewById(R.id.ivAdd).performClick();
        assertNull(shadowOf(app).getNextStartedActivity());
        // showDays with an empty list empties the strip and the entry list at the same time.
        assertEquals(0, ((RecyclerView) page.findViewById(R.id.rvCalendarList)).getAdapter().getItemCount());
        assertEquals(0, entries().getAdapter().getItemCount());
    }

    @Test
    public void aPickedDateMovesTheMonth() {
        // The entry sits in a month other than the current one, so it shows only once the picker
        // has moved the month.
        addEntry(book.getId(), food, "20", at(2022, 11, 28));
        open();
        pickMonth(2022, 11);
        // After the month is picked, the totals are reloaded. The wait is on Nov 2022's income
        // 0.00 and outcome 20.00.
        Ui.waitFor(() -> text(R.id.tvLeft).equals(String.format(app.getString(R.string.home_day_time_count), "0.00", "20.00")));
        // November has 30 days, so the strip holds 30 cells.
        assertEquals(30, ((RecyclerView) page.findViewById(R.id.rvCalendarList)).getAdapter().getItemCount());
        assertEquals("1", badge(28));
    }

    /** The 1st, once chosen, stays chosen when an entry is added (51) or deleted (52). */
    @Test
    public void entriesAddedOrDeletedReloadTheMonthKeepingTheChosenDay() {
        open();
        pickMonth(2022, 11);
        cell(1).findViewById(R.id.vContent).performClick();
        // The entry goes straight into the repository. The screen does not see it until the
        // message below is posted.
        BookkeepingBean entry = addEntry(book.getId(), food, "20", at(2022, 11, 1));
        // A BOOK_KEEPING_ADD message makes the page reload the month while the chosen day stays
        // the 1st.
        RxBus.getInstance().post(new RxMessages(RxMessages.BOOK_KEEPING_ADD));
        Ui.waitFor(() -> entries().getAdapter().getItemCount() == 1);
        assertEquals("1", badge(1));
        assertTrue(chosen(1));

        // StandIn.ok unwraps the repository's answer, so a failed delete fails the test here.
        StandIn.ok(BookRepository.INSTANCE.removeBookkeeping(entry.getId()).blockingFirst());
        RxBus.getInstance().post(new RxMessages(RxMessages.BOOK_KEEPING_DEL));
        // The wait covers both the entry list emptying and the badge of the 1st going away, since
        // both come from the reload.
        Ui.waitFor(() -> entries().getAdapter().getItemCount() == 0 && badge(1).isEmpty());
        assertTrue(chosen(1));
    }
}
