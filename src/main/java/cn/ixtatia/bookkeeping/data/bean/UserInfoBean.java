/*
 * A user as read from JSON: id, name, an image string from img_url, a default book id from
 * default_book and a pri_key string.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class UserInfoBean extends BaseBean {
    private long id;
    private String name;
    @JsonProperty("img_url")
    private String imgUrl;
    /**
     * defaultBook is a long like BookBean's id, and reads 0 when default_book is missing.
     */
    @JsonProperty("default_book")
    private long defaultBook;
    /**
     * pri_key is stored and returned unchanged; nothing here parses it.
     */
    @JsonProperty("pri_key")
    private String priKey;

    public long getDefaultBook() {
        return defaultBook;
    }

    public long getId() {
        return id;
    }

    public String getImgUrl() {
        return imgUrl;
    }

    public String getName() {
        return name;
    }

    public String getPriKey() {
        return priKey;
    }

    public void setDefaultBook(long defaultBook) {
        this.defaultBook = defaultBook;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setImgUrl(String imgUrl) {
        this.imgUrl = imgUrl;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setPriKey(String priKey) {
        this.priKey = priKey;
    }
}
