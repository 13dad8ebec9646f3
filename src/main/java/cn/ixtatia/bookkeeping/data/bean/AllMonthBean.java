/*
 * Holds a month-by-month summary read from JSON: overall income and outcome totals, the largest
 * income and outcome figures, and one MonthBean per month in month. Jackson fills the fields
 * through the setters, maps the snake_case keys with @JsonProperty and skips any other keys.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.io.Serializable;
import java.math.BigDecimal;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AllMonthBean extends BaseBean {
    /**
     * BigDecimal keeps the server's decimal amounts exact, so adding or comparing money here picks
     * up no binary rounding.
     */
    @JsonProperty("total_income")
    private BigDecimal totalIncome;
    @JsonProperty("total_outcome")
    private BigDecimal totalOutcome;
    /**
     * max_income and max_outcome are taken as given from the reply; nothing here derives them from
     * the month list.
     */
    @JsonProperty("max_income")
    private BigDecimal maxIncome;
    @JsonProperty("max_outcome")
    private BigDecimal maxOutcome;
    private List<MonthBean> month;

    public BigDecimal getMaxIncome() {
        return maxIncome;
    }

    public BigDecimal getMaxOutcome() {
        return maxOutcome;
    }

    public List<MonthBean> getMonth() {
        return month;
    }

    public BigDecimal getTotalIncome() {
        return totalIncome;
    }

    public BigDecimal getTotalOutcome() {
        return totalOutcome;
    }

    public void setMaxIncome(BigDecimal maxIncome) {
        this.maxIncome = maxIncome;
    }

    public void setMaxOutcome(BigDecimal maxOutcome) {
        this.maxOutcome = maxOutcome;
    }

    public void setMonth(List<MonthBean> month) {
        this.month = month;
    }

    public void setTotalIncome(BigDecimal totalIncome) {
        this.totalIncome = totalIncome;
    }

    public void setTotalOutcome(BigDecimal totalOutcome) {
        this.totalOutcome = totalOutcome;
    }

    /**
     * One month's row, with time kept as the string sent; a null income or outcome means that key
     * was absent.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class MonthBean implements Serializable {
        private String time;
        private BigDecimal income;
        private BigDecimal outcome;

        public BigDecimal getIncome() {
            return income;
        }

        public BigDecimal getOutcome() {
            return outcome;
        }

        public String getTime() {
            return time;
        }

        public void setIncome(BigDecimal income) {
            this.income = income;
        }

        public void setOutcome(BigDecimal outcome) {
            this.outcome = outcome;
        }

        public void setTime(String time) {
            this.time = time;
        }
    }
}
