/*
 * Summarizes one month of bookkeeping: its day entries plus the month's income and outcome totals,
 * with the snake_case JSON keys mapped by @JsonProperty.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.List;

public class MonthBookkeepingBean extends BaseBean {

    private List<DayBookkeepingBean> days;
    /**
     * BigDecimal keeps money amounts as exact decimals, so a value like 0.1 is not rounded the way
     * a double would round it. Compare amounts with compareTo, because equals also checks scale.
     */
    @JsonProperty("month_income")
    private BigDecimal monthIncome;
    @JsonProperty("month_outcome")
    private BigDecimal monthOutcome;
    @JsonProperty("month_time")
    private String monthTime;

    public List<DayBookkeepingBean> getDays() {
        return days;
    }

    public BigDecimal getMonthIncome() {
        return monthIncome;
    }

    public BigDecimal getMonthOutcome() {
        return monthOutcome;
    }

    public String getMonthTime() {
        return monthTime;
    }

    public void setDays(List<DayBookkeepingBean> days) {
        this.days = days;
    }

    public void setMonthIncome(BigDecimal monthIncome) {
        this.monthIncome = monthIncome;
    }

    public void setMonthOutcome(BigDecimal monthOutcome) {
        this.monthOutcome = monthOutcome;
    }

    public void setMonthTime(String monthTime) {
        this.monthTime = monthTime;
    }
}
