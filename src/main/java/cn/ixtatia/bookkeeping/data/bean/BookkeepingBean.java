/*
 * One bookkeeping entry as read from JSON: its id, the book and category it belongs to, an amount,
 * a time, city and address text, a note and a list of image strings. BookkeepingDetailBean extends
 * it with creator details, while CategoryDetailBean and DayBookkeepingBean carry lists of it.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

import java.math.BigDecimal;
import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookkeepingBean extends BaseBean {
    /**
     * The long ids default to 0 when their key is missing, so 0 cannot be told apart from an
     * absent value.
     */
    private long id;
    @JsonProperty("book_id")
    private long bookId;
    @JsonProperty("category_id")
    private long categoryId;
    @JsonProperty("category_name")
    private String categoryName;
    /**
     * resource, type and categoryName come straight from the reply; no mapping of their values is
     * done here.
     */
    private String resource;
    private String type;
    /**
     * money is an exact BigDecimal and stays null if the key is absent, so arithmetic on it needs
     * a null check first.
     */
    private BigDecimal money;
    /**
     * time is read as a long exactly as sent; nothing here converts or formats it.
     */
    private long time;
    private String city;
    private String address;
    private String content;
    /**
     * images is null, not empty, when the reply has no images key, and setImages stores the given
     * list itself rather than a copy.
     */
    private List<String> images;

    public String getAddress() {
        return address;
    }

    public long getBookId() {
        return bookId;
    }

    public long getCategoryId() {
        return categoryId;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getCity() {
        return city;
    }

    public String getContent() {
        return content;
    }

    public long getId() {
        return id;
    }

    public List<String> getImages() {
        return images;
    }

    public BigDecimal getMoney() {
        return money;
    }

    public String getResource() {
        return resource;
    }

    public long getTime() {
        return time;
    }

    public String getType() {
        return type;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setBookId(long bookId) {
        this.bookId = bookId;
    }

    public void setCategoryId(long categoryId) {
        this.categoryId = categoryId;
    }

    public void setCategoryName(String categoryName) {
        this.categoryName = categoryName;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImages(List<String> images) {
        this.images = images;
    }

    public void setMoney(BigDecimal money) {
        this.money = money;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }

    public void setTime(long time) {
        this.time = time;
    }

    public void setType(String type) {
        this.type = type;
    }
}
