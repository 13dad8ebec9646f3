/*
 * A statistic for one time: a BigDecimal total and a list of CategoryCountBean breakdowns, each
 * with its own time and category rows.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class StatisticsTimeBean extends BaseBean {
    /**
     * No equals is defined here, so lists of these compare by identity, unlike
     * StatisticsLocationTimeBean.
     */
    private List<CategoryCountBean> list;
    private BigDecimal total;
    private String time;

    public List<CategoryCountBean> getList() {
        return list;
    }

    public String getTime() {
        return time;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setList(List<CategoryCountBean> list) {
        this.list = list;
    }

    public void setTime(String time) {
        this.time = time;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }
}
