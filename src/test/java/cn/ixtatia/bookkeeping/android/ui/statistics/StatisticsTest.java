/*
 * Tests the statistics tab, page 1 of MainActivity, and CategoryDetailActivity, against entries
 * written with StandIn helpers. logIn() reuses CalendarTest.logIn() and looks up three category
 * ids. openTab() builds MainActivity and waits until the book name appears, and choosePeriod()
 * drives the period dialog tagged "type". row() scrolls a RecyclerView until a holder exists for
 * the position, and bar() reads a bar's matchConstraintPercentHeight: 1 for the largest period and
 * proportionally less for the others. Every controller built is kept in opened, so tearDown can
 * pause, stop and destroy it.
 */
package cn.ixtatia.bookkeeping.android.ui.statistics;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.contrarywind.view.WheelView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.LocalDate;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import cn.ixtatia.bookkeeping.R;
import cn.ixtatia.bookkeeping.Ui;
import cn.ixtatia.bookkeeping.android.ui.calendar.CalendarTest;
import cn.ixtatia.bookkeeping.android.ui.main.MainActivity;
import cn.ixtatia.bookkeeping.android.ui.user.LoginActivity;
import cn.ixtatia.bookkeeping.android.widget.dialog.BookGridDialog;
import cn.ixtatia.bookkeeping.android.widget.dialog.StatisticsSelectorDialog;
import cn.ixtatia.bookkeeping.app.RxBus;
import cn.ixtatia.bookkeeping.data.StandIn;
import cn.ixtatia.bookkeeping.data.bean.BookBean;
import cn.ixtatia.bookkeeping.data.bean.BookkeepingSimpleBean;
import cn.ixtatia.bookkeeping.data.bean.RxMessages;
import cn.ixtatia.bookkeeping.data.source.BookRepository;
import cn.ixtatia.bookkeeping.data.source.PreferenceRepository;
import cn.ixtatia.bookkeeping.data.source.StatisticsRepository;
import cn.ixtatia.bookkeeping.enums.ViewType;

import static cn.ixtatia.bookkeeping.data.StandIn.addEntry;
import static cn.ixtatia.bookkeeping.data.StandIn.at;
import static cn.ixtatia.bookkeeping.data.StandIn.category;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

/** The statistics tab of the main screen, and the category detail it opens. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {

    /**
     * Controllers built by openTab and the detail test, kept so tearDown can shut each one down.
     */
    private final List<ActivityController<?>> opened = new ArrayList<>();
    private MainActivity main;
    private StatisticsFragment tab;
    private BookBean book;
    private long food, shopping, salary;

    @Before
    public void setUp() throws Exception {
        StandIn.pointApp();
    }

    @After
    public void tearDown() {
        for (ActivityController<?> c : opened) {
            // Runs pause, stop and destroy in the lifecycle's order for each activity the test
            // built.
            c.pause().stop().destroy();
        }
    }

    private void logIn() throws Exception {
        book = CalendarTest.logIn();
        // The first and second outcome categories and the first income category of the logged-in
        // book, used by the tests as food, shopping and salary.
        food = category(book.getId(), "outcome", 0);
        shopping = category(book.getId(), "outcome", 1);
        salary = category(book.getId(), "income", 0);
    }

    private void openTab() {
        ActivityController<MainActivity> c = Robolectric.buildActivity(MainActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), MainActivity.class)).setup();
        opened.add(c);
        main = c.get();
        Ui.waitFor(() -> ((ViewPager) main.findViewById(R.id.vpContent)).getAdapter().getCount() == 4);
        main.findViewById(R.id.btStatistics).performClick();
        tab = (StatisticsFragment) ((FragmentPagerAdapter) ((ViewPager) main.findViewById(R.id.vpContent)).getAdapter()).getItem(1);
        // A non-empty tvBook means the tab has loaded its book, so its views can be used.
        Ui.waitFor(() -> tab.getView() != null && text(tab.getView(), R.id.tvBook).length() > 0);
    }

    /** Picks the period in the dialog tvTime opens: the type's radio button, and the year for month. */
    private void choosePeriod(int typeButton, int year) {
        tab.getView().findViewById(R.id.tvTime).performClick();
        Ui.waitFor(() -> tab.getChildFragmentManager().findFragmentByTag("type") != null);
        View dialog = ((DialogFragment) tab.getChildFragmentManager().findFragmentByTag("type")).getView();
        ((WheelView) dialog.findViewById(R.id.wlYearSelected)).setCurrentItem(year - 2016);
        dialog.findViewById(typeButton).performClick();
        dialog.findViewById(R.id.tvConfirm).performClick();
    }

    private View view(int id) {
        return tab.getView().findViewById(id);
    }

    private static View row(RecyclerView list, int position) {
        list.scrollToPosition(position);
        // Holders exist only after layout, so the scroll is followed by a wait.
        Ui.waitFor(() -> list.findViewHolderForAdapterPosition(position) != null);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    private static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    private float bar(int position) {
        View row = row((RecyclerView) view(R.id.rvCountList), position);
        return ((ConstraintLayout.LayoutParams) row.findViewById(R.id.vCount).getLayoutParams()).matchConstraintPercentHeight;
    }

    /** Texts of the category rows: info, money. */
    private List<String> categories() {
        RecyclerView list = (RecyclerView) view(R.id.rvCategoryCount);
        List<String> texts = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) {
            texts.add(text(row(list, i), R.id.tvInfo));
            texts.add(text(row(list, i), R.id.tvMoney));
        }
        return texts;
    }

    @Test
    public void aBooksMonthViewOfAYearScalesItsBarsToTheLargestMonthAndAMonthListsItsCategories() throws Exception {
        logIn();
        // Creates a second book and refreshes the stored book list, so the book dialog shows it at
        // row 1.
        long trip = StandIn.ok(BookRepository.INSTANCE.createBook("", "旅行", 1, "", "0").blockingFirst()).getId();
        PreferenceRepository.INSTANCE.setUserBookList(StandIn.ok(BookRepository.INSTANCE.getAllBook().blockingFirst()));
        // November gets 30 and 10 in two categories, 40 in all, and March gets 80.
        addEntry(trip, category(trip, "outcome", 0), "30", at(2022, 11, 3));
        addEntry(trip, category(trip, "outcome", 1), "10", at(2022, 11, 4));
        addEntry(trip, category(trip, "outcome", 0), "80", at(2022, 3, 1));
        openTab();
        view(R.id.tvBook).performClick();
        Ui.waitFor(() -> tab.getChildFragmentManager().findFragmentByTag("book_list") != null);
        View books = ((DialogFragment) tab.getChildFragmentManager().findFragmentByTag("book_list")).getView();
        row((RecyclerView) books.findViewById(R.id.rvBookList), 1).performClick();
        books.findViewById(R.id.tvConfirm).performClick();
        assertEquals("旅行", text(tab.getView(), R.id.tvBook));
        choosePeriod(R.id.rbMonth, 2022);
        // Month rows run from December at index 0 to January at 11, so March is 9; its 80 is the
        // largest, so its bar is 1, November's 40 gives 0.5, and December's nothing gives 0.
        Ui.waitFor(() -> bar(9) == 1f);
        assertEquals("2022", text(tab.getView(), R.id.tvTime));
        assertEquals(12, ((RecyclerView) view(R.id.rvCountList)).getAdapter().getItemCount());
        assertEquals(0.5f, bar(1), 0.0001f);
        assertEquals(0f, bar(0), 0.0001f);

        // Clicking November's row shows that month's total and categories.
        row((RecyclerView) view(R.id.rvCountList), 1).findViewById(R.id.clCount).performClick();
        assertEquals("40.00", text(tab.getView(), R.id.tvTotalCount));
        assertEquals("11月支出", text(tab.getView(), R.id.tvStatisticsTitle));
        // Each category's share of the month's 40: 30 is 75% and 10 is 25%, with outcomes shown as
        // negative amounts.
        assertEquals(Arrays.asList("餐饮 - 75.00%", "-30.00", "购物 - 25.00%", "-10.00"), categories());

        row((RecyclerView) view(R.id.rvCategoryCount), 0).performClick();
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(CategoryDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The period is passed as year and month with no separator, and the view type as a
        // serializable extra.
        assertEquals("202211", detail.getStringExtra("period"));
        assertEquals(ViewType.month, detail.getSerializableExtra("view_type"));
    }

    /** A row for 2015, a year the list doesn't hold, leaves the other years' bars. */
    @Test
    public void theYearViewScalesItsBarsToTheLargestYear() throws Exception {
        logIn();
        addEntry(book.getId(), food, "40", at(2022, 5, 1));
        addEntry(book.getId(), food, "10", at(2021, 5, 1));
        addEntry(book.getId(), food, "5", at(2015, 5, 1));
        openTab();
        // Year rows run from the current year at index 0 downward, so 2022 sits at this index.
        int y2022 = LocalDate.now().getYear() - 2022;
        choosePeriod(R.id.rbYear, 2022);
        // The list stops at 2016, giving y2022 + 7 rows (2022 to 2016), so the 2015 entry of 5 has
        // no row; 2022's 40 is the largest, so its bar is 1.
        Ui.waitFor(() -> ((RecyclerView) view(R.id.rvCountList)).getAdapter().getItemCount() == y2022 + 7 && bar(y2022) == 1f);
        assertEquals("按年度查看", text(tab.getView(), R.id.tvTime));
        // 2021's 10 against 2022's 40 gives 0.25.
        assertEquals(0.25f, bar(y2022 + 1), 0.0001f);
        row((RecyclerView) view(R.id.rvCountList), y2022).findViewById(R.id.clCount).performClick();
        assertEquals("40.00", text(tab.getView(), R.id.tvTotalCount));
        assertEquals("2022年支出", text(tab.getView(), R.id.tvStatisticsTitle));
    }

    @Test
    public void theAllViewShowsEverythingTheTypeButtonSwitchesToIncomeAnd52Reloads() throws Exception {
        logIn();
        addEntry(book.getId(), food, "30", at(2022, 11, 3));
        addEntry(book.getId(), shopping, "10", at(2019, 1, 4));
        addEntry(book.getId(), salary, "100", at(2020, 2, 1));
        openTab();
        choosePeriod(R.id.rbAll, 2022);
        // The all view sums outcomes across years, 30 + 10 = 40; the salary is income and is not
        // counted.
        Ui.waitFor(() -> text(tab.getView(), R.id.tvTotalCount).equals("40.00"));
        assertEquals("查看全部统计", text(tab.getView(), R.id.tvTime));
        assertEquals(View.GONE, view(R.id.rvCountList).getVisibility());
        assertEquals(Arrays.asList("餐饮 - 75.00%", "-30.00", "购物 - 25.00%", "-10.00"), categories());

        // The type button switches to income: the total becomes the salary's 100 and the count
        // title becomes "+".
        view(R.id.tvType).performClick();
        Ui.waitFor(() -> text(tab.getView(), R.id.tvTotalCount).equals("100.00"));
        assertEquals("+", text(tab.getView(), R.id.tvCountTitle));
        assertEquals("查看支出", text(tab.getView(), R.id.tvType));
        assertEquals(Arrays.asList("工资 - 100.00%", "+100.00"), categories());

        addEntry(book.getId(), salary, "50", at(2023, 2, 1));
        // The entry is written straight to storage, so only this bus message makes the tab reload;
        // the total becomes 100 + 50 = 150.
        RxBus.getInstance().post(new RxMessages(RxMessages.BOOK_KEEPING_DEL));
        Ui.waitFor(() -> text(tab.getView(), R.id.tvTotalCount).equals("150.00"));
    }

    @Test
    public void categoryDetailListsThatCategorysEntriesInThePeriod() throws Exception {
        logIn();
        addEntry(book.getId(), food, "30", at(2022, 11, 3));
        addEntry(book.getId(), food, "12", at(2022, 11, 20));
        addEntry(book.getId(), food, "9", at(2022, 10, 3));
        // Takes the first category of the first group in the 2022 month statistics for outcome;
        // the title check below expects it to be the food category.
        BookkeepingSimpleBean category = StandIn.ok(StatisticsRepository.INSTANCE.getStatisticsByTime(book.getId(), "month", "2022", "outcome")
                .blockingFirst()).getList().get(0).getCategoryList().get(0);
        Activity caller = Robolectric.buildActivity(Activity.class).setup().get();
        // Started from a plain activity, then built from the intent that activity was asked to
        // start.
        CategoryDetailActivity.start(caller, category, ViewType.month, book, "202211");
        ActivityController<CategoryDetailActivity> c = Robolectric.buildActivity(CategoryDetailActivity.class,
                shadowOf(caller).getNextStartedActivity()).setup();
        opened.add(c);
        View screen = c.get().getWindow().getDecorView();
        Ui.waitFor(() -> text(screen, R.id.tvTotal).length() > 0);
        assertEquals("餐饮", text(screen, R.id.tvTitle));
        // Only November's 30 and 12 count; October's 9 falls outside period 202211.
        assertEquals("-42.00", text(screen, R.id.tvTotal));
        RecyclerView entries = screen.findViewById(R.id.rvEntryList);
        assertEquals(2, entries.getAdapter().getItemCount());
        // Row 0 is the later November entry, dated the 20th.
        assertEquals("-12.00", text(row(entries, 0), R.id.tvMoney));
        assertEquals("2022-11-20", text(row(entries, 0), R.id.tvTime));
    }

    /** Opened with no book, confirm reports nothing; opened on month with no year, confirm reports the wheel's year. */
    @Test
    public void theBookAndPeriodDialogsConfirmWithoutAStartingBookOrYear() {
        openTab();
        List<Object> told = new ArrayList<>();
        // With a null book, confirming adds nothing to told, so only the period dialog's two
        // values appear in the final check.
        BookGridDialog books = BookGridDialog.newInstance(null);
        books.setListener(b -> told.add(b));
        books.show(tab.getChildFragmentManager(), "no_book");
        Ui.waitFor(() -> books.getView() != null);
        books.getView().findViewById(R.id.tvConfirm).performClick();
        // Opened on month with no year, the wheel sits at its first item, so confirming reports
        // 2016.
        StatisticsSelectorDialog period = StatisticsSelectorDialog.newInstance(ViewType.month, null);
        period.setListener((type, year) -> told.addAll(Arrays.asList(type, year)));
        period.show(tab.getChildFragmentManager(), "no_year");
        Ui.waitFor(() -> period.getView() != null);
        period.getView().findViewById(R.id.tvConfirm).performClick();
        assertEquals(Arrays.asList(ViewType.month, "2016"), told);
    }

    @Test
    public void loggedOutThePromptShowsAndOpensLoginAndALoginHidesIt() throws Exception {
        openTab();
        assertEquals(View.VISIBLE, view(R.id.ivNotLogin).getVisibility());
        view(R.id.ivNotLogin).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        // Writes the user and book list, then posts LOGIN; the open tab must hide its prompt
        // without being rebuilt.
        PreferenceRepository.INSTANCE.setUserInfo(StandIn.login());
        PreferenceRepository.INSTANCE.setUserBookList(StandIn.ok(BookRepository.INSTANCE.getAllBook().blockingFirst()));
        RxBus.getInstance().post(new RxMessages(RxMessages.LOGIN));
        Ui.waitFor(() -> view(R.id.ivNotLogin).getVisibility() == View.GONE);
    }
}
