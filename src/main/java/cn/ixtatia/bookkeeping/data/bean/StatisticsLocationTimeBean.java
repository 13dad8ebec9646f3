/*
 * One period of a grouped statistic: a time key, a name, a BigDecimal count and a list of
 * per-category BookkeepingSimpleBean rows. Equality and hash go by time only.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.util.List;

/**
 * Periods are equal when their time is equal, so indexOf finds a period by its time.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class StatisticsLocationTimeBean extends BaseBean {
    private String time;
    private String name;
    /**
     * count is not recomputed from list and is null when absent.
     */
    private BigDecimal count;
    private List<BookkeepingSimpleBean> list;

    public BigDecimal getCount() {
        return count;
    }

    public List<BookkeepingSimpleBean> getList() {
        return list;
    }

    public String getName() {
        return name;
    }

    public String getTime() {
        return time;
    }

    public void setCount(BigDecimal count) {
        this.count = count;
    }

    public void setList(List<BookkeepingSimpleBean> list) {
        this.list = list;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(String time) {
        this.time = time;
    }

    /**
     * name, count and list play no part, so a refreshed period with new sums still equals the
     * stale copy and indexOf returns its slot; two periods with null time are equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        StatisticsLocationTimeBean statisticsLocationTimeBean = (StatisticsLocationTimeBean) o;
        return time != null ? time.equals(statisticsLocationTimeBean.time) : statisticsLocationTimeBean.time == null;
    }

    /**
     * Kept in step with equals: equal time strings give equal hashes, and a null time gives 0.
     */
    @Override
    public int hashCode() {
        return time != null ? time.hashCode() : 0;
    }
}
