/*
 * One category's total within a grouping: its id and name, the resource and type strings, and the
 * amount in count. CategoryCountBean and StatisticsLocationTimeBean hold lists of it, and no
 * equals is defined, so entries compare by identity.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookkeepingSimpleBean extends BaseBean {
    @JsonProperty("category_id")
    private long categoryId;
    private String resource;
    private String type;
    /**
     * count is a BigDecimal taken as sent; nothing here sums it from individual entries.
     */
    private BigDecimal count;
    @JsonProperty("category_name")
    private String categoryName;

    public long getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public BigDecimal getCount() {
        return count;
    }

    public String getResource() {
        return resource;
    }

    public String getType() {
        return type;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCount(BigDecimal count) {
        this.count = count;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setType(String type) {
        this.type = type;
    }
}
