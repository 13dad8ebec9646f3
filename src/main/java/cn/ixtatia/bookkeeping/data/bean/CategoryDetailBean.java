/*
 * Parses a category's entry list and their total from JSON, with each entry read as a
 * BookkeepingBean.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;
import java.util.List;

/**
 * One category's entries in a period, with their sum.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoryDetailBean extends BaseBean {
    /**
     * count is as sent and not recomputed from list; a missing key leaves it null.
     */
    private BigDecimal count;
    private List<BookkeepingBean> list;

    public BigDecimal getCount() {
        return count;
    }

    public List<BookkeepingBean> getList() {
        return list;
    }

    public void setCount(BigDecimal count) {
        this.count = count;
    }

    public void setList(List<BookkeepingBean> list) {
        this.list = list;
    }
}
