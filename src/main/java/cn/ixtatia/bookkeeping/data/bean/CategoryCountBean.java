/*
 * One period's category breakdown: a time string, a BigDecimal count and, from category_list, one
 * BookkeepingSimpleBean per category. StatisticsTimeBean holds a list of these.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoryCountBean extends BaseBean {
    private String time;
    /**
     * count is taken from the reply; nothing here checks that it equals the sum of the list's
     * counts.
     */
    private BigDecimal count;
    @JsonProperty("category_list")
    private List<BookkeepingSimpleBean> categoryList;

    public List<BookkeepingSimpleBean> getCategoryList() {
        return categoryList;
    }

    public BigDecimal getCount() {
        return count;
    }

    public String getTime() {
        return time;
    }

    public void setCategoryList(List<BookkeepingSimpleBean> categoryList) {
        this.categoryList = categoryList;
    }

    public void setCount(BigDecimal count) {
        this.count = count;
    }

    public void setTime(String time) {
        this.time = time;
    }
}
