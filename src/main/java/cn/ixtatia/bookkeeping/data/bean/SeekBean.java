/*
 * A target as read from JSON: a time, a total, a logo, a name and the money put toward it so far.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.math.BigDecimal;

@JsonIgnoreProperties(ignoreUnknown = true)
public class SeekBean extends BaseBean {
    private long time;
    /**
     * total and money arrive as separate BigDecimals; nothing here computes progress from them,
     * and either may be null.
     */
    private BigDecimal total;
    private String logo;
    private String name;
    /** What is saved so far; null until the first deposit. */
    private BigDecimal money;

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public long getTime() {
        return time;
    }

    public BigDecimal getTotal() {
        return total;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setTotal(BigDecimal total) {
        this.total = total;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }
}
