/*
 * Holds one day's entries with their income and outcome sums and its labels, read from snake_case
 * keys. CalendarDayBean carries one of these for each calendar day.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class DayBookkeepingBean extends BaseBean {
    /**
     * dayTime, dayStr and weekStr are all kept as the server formats them; none is parsed into a
     * date here.
     */
    @JsonProperty("day_time")
    private String dayTime;
    /**
     * The sums are BigDecimal and null when absent, so a caller must handle null before any
     * arithmetic.
     */
    @JsonProperty("day_income")
    private BigDecimal dayIncome;
    @JsonProperty("day_outcome")
    private BigDecimal dayOutcome;
    /**
     * Holds the day's entries, or null if the list key is missing.
     */
    private List<BookkeepingBean> list;
    @JsonProperty("day_str")
    private String dayStr;
    @JsonProperty("week_str")
    private String weekStr;

    public BigDecimal getDayIncome() {
        return dayIncome;
    }

    public BigDecimal getDayOutcome() {
        return dayOutcome;
    }

    public String getDayStr() {
        return dayStr;
    }

    public String getDayTime() {
        return dayTime;
    }

    public List<BookkeepingBean> getList() {
        return list;
    }

    public String getWeekStr() {
        return weekStr;
    }

    public void setDayIncome(BigDecimal dayIncome) {
        this.dayIncome = dayIncome;
    }

    public void setDayOutcome(BigDecimal dayOutcome) {
        this.dayOutcome = dayOutcome;
    }

    public void setDayStr(String dayStr) {
        this.dayStr = dayStr;
    }

    public void setDayTime(String dayTime) {
        this.dayTime = dayTime;
    }

    public void setList(List<BookkeepingBean> list) {
        this.list = list;
    }

    public void setWeekStr(String weekStr) {
        this.weekStr = weekStr;
    }
}
