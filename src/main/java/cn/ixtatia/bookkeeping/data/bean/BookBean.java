/*
 * Describes one account book read from JSON: name, budget, logo, type code and name, owner id,
 * share flag and its income and outcome sums. Identity rests on the id alone, and equals and
 * hashCode are kept consistent with that.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;

/**
 * Books are equal when their ids are equal, so a list from the server still finds the selected book.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BookBean extends BaseBean {
    /**
     * id is the only field equals and hashCode use; changing it on a book held as a HashSet
     * element or HashMap key strands it in the wrong bucket.
     */
    private long id;
    private String name;
    private BigDecimal budget;
    private String logo;
    private int type;
    @JsonProperty("type_name")
    private String typeName;
    @JsonProperty("owner_id")
    private long ownerId;
    /**
     * if_share arrives as a string, and this class gives its values no meaning.
     */
    @JsonProperty("if_share")
    private String ifShare;
    private BigDecimal income;
    private BigDecimal outcome;

    public BigDecimal getBudget() {
        return budget;
    }

    public long getId() {
        return id;
    }

    public String getIfShare() {
        return ifShare;
    }

    public BigDecimal getIncome() {
        return income;
    }

    public String getLogo() {
        return logo;
    }

    public String getName() {
        return name;
    }

    public BigDecimal getOutcome() {
        return outcome;
    }

    public long getOwnerId() {
        return ownerId;
    }

    public int getType() {
        return type;
    }

    public String getTypeName() {
        return typeName;
    }

    public void setBudget(BigDecimal budget) {
        this.budget = budget;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setIfShare(String ifShare) {
        this.ifShare = ifShare;
    }

    public void setIncome(BigDecimal income) {
        this.income = income;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setOutcome(BigDecimal outcome) {
        this.outcome = outcome;
    }

    public void setOwnerId(long ownerId) {
        this.ownerId = ownerId;
    }

    public void setType(int type) {
        this.type = type;
    }

    public void setTypeName(String typeName) {
        this.typeName = typeName;
    }

    /**
     * The getClass check means a subclass instance never equals a BookBean even with the same id;
     * name, budget and the sums are ignored, so a renamed book still matches its older copy.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) {
            return true;
        }
        if (o == null || getClass() != o.getClass()) {
            return false;
        }
        BookBean bookBean = (BookBean) o;
        return id == bookBean.id;
    }

    /**
     * Folds the 64-bit id into 32 bits as Long.hashCode does: id 5 gives 5, and id 2^32 gives
     * (2^32 ^ 1) cast to int, which is 1.
     */
    @Override
    public int hashCode() {
        return (int) (id ^ (id >>> 32));
    }
}
