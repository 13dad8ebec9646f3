/*
 * Checks the all-months page of CalendarActivity and the MonthDetailActivity it opens, against
 * entries with fixed amounts in Nov and Dec 2022. The all-months page is fragment 0 of
 * CalendarActivity. Its rows run newest month first, and each row has bars whose widths the test
 * reads from ConstraintLayout percent widths. The detail screen mixes month, day, entry and bottom
 * rows in one list, and it reloads when add or delete messages are posted on RxBus. Activities are
 * built from the Intents that the start methods record on a plain caller, and they are kept in
 * opened for tearDown.
 */
package cn.ixtatia.bookkeeping.android.ui.calendar;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.recyclerview.widget.RecyclerView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.Ui;
import cn.ixtatia.bookkeeping.android.ui.bookkeeping.DetailActivity;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.StandIn;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingBean;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.source.BookRepository;

import static cn.ixtatia.bookkeeping.data.StandIn.addEntry;
import static cn.ixtatia.bookkeeping.data.StandIn.at;
import static cn.ixtatia.bookkeeping.data.StandIn.category;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** CalendarActivity's all-months page and the month detail it opens. */
@RunWith(RobolectricTestRunner.class)
public class MonthsTest {

    /**
     * Every controller built by show goes here, so tearDown can pause, stop and destroy it.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    /**
     * A plain activity that the start methods are called on; their Intents are read back from its
     * shadow.
     */
    private Activity caller;
    private BookBean book;
    private long food;

    /** Nov 2022: outcome 10 on the 3rd and 30 on the 28th, income 100 on the 28th; Dec 2022: outcome 20. */
    @Before
    public void setUp() throws Exception {
        // Reuses CalendarTest's login, so the book here is freshly made for each test.
        book = CalendarTest.logIn();
        food = category(book.getId(), "outcome", 0);
        // Totals that follow: Nov outcome 10 + 30 = 40 and Nov income 100; Dec outcome 20. Over
        // all months that is outcome 60 and income 100.
        addEntry(book.getId(), food, "10", at(2022, 11, 3));
        addEntry(book.getId(), food, "30", at(2022, 11, 28));
        addEntry(book.getId(), category(book.getId(), "income", 0), "100", at(2022, 11, 28));
        addEntry(book.getId(), food, "20", at(2022, 12, 1));
        caller = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            c.pause().stop().destroy();
        }
    }

    private <T extends Activity> T show(Class<T> type, Intent intent) {
        // The controller is set up fully and recorded before the activity is handed back.
        ActivityController<T> c = Robolectric.buildActivity(type, intent).setup();
        opened.add(c);
        return c.get();
    }

    private static View row(RecyclerView list, int position) {
        // Only bound rows have holders, so the list is scrolled to the position and the holder is
        // awaited before its view is returned.
        list.scrollToPosition(position);
        Ui.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private static float width(View row, int id) {
        // A bar's drawn length is its matchConstraintPercentWidth, the fraction of the parent
        // width it takes.
        return ((ConstraintLayout.LayoutParams) row.findViewById(id).getLayoutParams()).matchConstraintPercentWidth;
    }

    @Test
    public void allMonthsShowsTheTotalsAndABarPerMonthAndAMonthOpensItsDetail() {
        CalendarActivity.start(caller, book);
        CalendarActivity calendar = show(CalendarActivity.class, shadowOf(caller).getNextStartedActivity());
        // Both fragments must be attached before fragment 0, the all-months page, is read.
        Ui.waitFor(() -> calendar.getSupportFragmentManager().getFragments().size() == 2);
        View page = calendar.getSupportFragmentManager().getFragments().get(0).getView();
        // tvTotalIncome stays empty until the totals have loaded.
        Ui.waitFor(() -> text(page, R.id.tvTotalIncome).length() > 0);
        // Outcome is shown negative and income positive, summed over every month: 10 + 30 + 20 =
        // 60 and 100.
        assertEquals("总支出：-60.00", text(page, R.id.tvTotalOutcome));
        assertEquals("总收入：+100.00", text(page, R.id.tvTotalIncome));

        RecyclerView months = page.findViewById(R.id.rvMonthList);
        // Months run newest first, so December 2022 is row 0. As the first row of its year it also
        // carries the year title.
        View december = row(months, 0);
        assertEquals(Arrays.asList("12", "2022", "收：0.00", "支：20.00", "2022年"), Arrays.asList(text(december, R.id.tvMonth),
                text(december, R.id.tvYear), text(december, R.id.tvIncome), text(december, R.id.tvOutcome), text(december, R.id.tvYearTitle)));
        // Outcome bars are measured against the largest month outcome, here November's 40.
        // December's 20 is half of it, so its bar is half the full width; with no income, its
        // income bar is 0.
        assertEquals(0.5915f / 2, width(december, R.id.vOutcome), 0.0001f);
        assertEquals(0f, width(december, R.id.vIncome), 0.0001f);
        View november = row(months, 1);
        // November shares December's year, so its year title is hidden.
        assertEquals(View.GONE, november.findViewById(R.id.tvYearTitle).getVisibility());
        assertEquals(0.5915f, width(november, R.id.vOutcome), 0.0001f);
        // November holds the largest outcome (40) and the largest income (100), so both of its
        // bars are full width although the amounts differ.
        assertEquals(0.5915f, width(november, R.id.vIncome), 0.0001f);

        november.findViewById(R.id.vContentBg).performClick();
        Intent detail = shadowOf(calendar).getNextStartedActivity();
        assertEquals(MonthDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The month is passed as a "month" string extra in year-then-two-digit-month form.
        assertEquals("202211", detail.getStringExtra("month"));
    }

    @Test
    public void monthDetailListsTheDaysAndEntriesOpensAnEntryAndReloadsOn51And52() {
        MonthDetailActivity.start(caller, "202211");
        // The screen is built from the Intent that MonthDetailActivity.start records on the
        // caller.
        MonthDetailActivity detail = show(MonthDetailActivity.class, shadowOf(caller).getNextStartedActivity());
        RecyclerView list = detail.findViewById(R.id.rvMonthDetail);
        // month, day 28 with 2 entries, day 3 with 1 entry, the bottom row
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 7);
        View month = row(list, 0);
        assertEquals(Arrays.asList("11", "2022", "收入：100.00", "支出：40.00"), Arrays.asList(text(month, R.id.tvMonth),
                text(month, R.id.tvYear), text(month, R.id.tvIncome), text(month, R.id.tvOutcome)));
        // Row 1 is the header of the 28th. Its count takes the income 100.00 first and that day's
        // outcome 30.00 second.
        assertEquals("11-28 星期一", text(row(list, 1), R.id.tvTime));
        assertEquals(String.format(detail.getString(R.string.home_day_time_count), "100.00", "30.00"), text(row(list, 1), R.id.tvCount));
        assertEquals("11-03 星期四", text(row(list, 4), R.id.tvTime));
        // Row 5 is the only entry of the 3rd. Outcome amounts carry a minus sign.
        assertEquals("-10.00", text(row(list, 5), R.id.tvMoney));

        row(list, 5).performClick();
        Intent entry = shadowOf(detail).getNextStartedActivity();
        assertEquals(DetailActivity.class.getName(), entry.getComponent().getClassName());
        // Clicking an entry row opens DetailActivity with that entry under the "bookkeeping"
        // extra.
        assertEquals(at(2022, 11, 3), ((BookkeepingBean) entry.getSerializableExtra("bookkeeping")).getTime());

        // A second entry on the 3rd adds one entry row under the existing day row, so 7 rows
        // become 8.
        BookkeepingBean added = addEntry(book.getId(), food, "7", at(2022, 11, 3));
        RxBus.getInstance().post(new RxMessages(RxMessages.BOOK_KEEPING_ADD));
        // The list reloads only on the BOOK_KEEPING_ADD message posted above, and the wait is on
        // the new row count.
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 8);
        StandIn.ok(BookRepository.INSTANCE.removeBookkeeping(added.getId()).blockingFirst());
        RxBus.getInstance().post(new RxMessages(RxMessages.BOOK_KEEPING_DEL));
        // After the delete and the BOOK_KEEPING_DEL message, the list is back to its 7 rows.
        Ui.waitFor(() -> list.getAdapter().getItemCount() == 7);
    }
}
