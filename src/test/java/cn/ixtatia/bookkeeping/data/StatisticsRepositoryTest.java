package cn.ixtatia.bookkeeping.data;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

import cn.ixtatia.bookkeeping.data.bean.AllMonthBean;
import cn.ixtatia.bookkeeping.data.bean.CategoryCountBean;
import cn.ixtatia.bookkeeping.data.bean.CategoryDetailBean;
import cn.ixtatia.bookkeeping.data.bean.StatisticsTimeBean;
import cn.ixtatia.bookkeeping.data.source.StatisticsRepository;

import static cn.ixtatia.bookkeeping.data.StandIn.addEntry;
import static cn.ixtatia.bookkeeping.data.StandIn.assertMoney;
import static cn.ixtatia.bookkeeping.data.StandIn.at;
import static cn.ixtatia.bookkeeping.data.StandIn.category;
import static cn.ixtatia.bookkeeping.data.StandIn.login;
import static cn.ixtatia.bookkeeping.data.StandIn.ok;
import static org.junit.Assert.assertEquals;

@RunWith(RobolectricTestRunner.class)
public class StatisticsRepositoryTest {

    private final StatisticsRepository statistics = StatisticsRepository.INSTANCE;
    private long book, food, shopping;

    /** Outcome: food 20 and shopping 30 in Nov 2022, food 5 in Dec 2022, food 9 in 2021; income 100 in Dec 2022. */
    @Before
    public void setUp() throws Exception {
        StandIn.pointApp();
        book = login().getDefaultBook();
        food = category(book, "outcome", 0);
        shopping = category(book, "outcome", 1);
        addEntry(book, food, "20", at(2022, 11, 3));
        addEntry(book, shopping, "30", at(2022, 11, 28));
        addEntry(book, food, "5", at(2022, 12, 1));
        addEntry(book, food, "9", at(2021, 6, 1));
        addEntry(book, category(book, "income", 0), "100", at(2022, 12, 31));
    }

    @Test
    public void getAllMonthSumsEveryMonthNewestFirst() {
        AllMonthBean all = ok(statistics.getAllMonth(book).blockingFirst());
        assertMoney("100", all.getTotalIncome());
        assertMoney("64", all.getTotalOutcome());
        assertMoney("50", all.getMaxOutcome());
        assertEquals(Arrays.asList("202212", "202211", "202106"), Arrays.asList(all.getMonth().get(0).getTime(),
                all.getMonth().get(1).getTime(), all.getMonth().get(2).getTime()));
        assertMoney("5", all.getMonth().get(0).getOutcome());
    }

    @Test
    public void getStatisticsByTimeSumsTheYearsMonthsByCategory() {
        StatisticsTimeBean year = ok(statistics.getStatisticsByTime(book, "month", "2022", "outcome").blockingFirst());
        assertMoney("55", year.getTotal());
        assertEquals(2, year.getList().size());
        CategoryCountBean november = year.getList().get(1);
        assertEquals("202211", november.getTime());
        assertMoney("50", november.getCount());
        assertEquals("购物", november.getCategoryList().get(0).getCategoryName());
        assertMoney("30", november.getCategoryList().get(0).getCount());
    }

    @Test
    public void getStatisticsByCategoryListsThatCategorysEntriesInThePeriod() {
        CategoryDetailBean detail = ok(statistics.getStatisticsByCategory(book, "month", "202211", food).blockingFirst());
        assertMoney("20", detail.getCount());
        assertEquals(1, detail.getList().size());
        assertMoney("20", detail.getList().get(0).getMoney());
    }
}
