/*
 * An entry together with its creator and user_name; every entry field comes from BookkeepingBean.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookkeepingDetailBean extends BookkeepingBean {
    /**
     * creator is read as a long and stays 0 when the key is missing.
     */
    private long creator;
    @JsonProperty("user_name")
    private String userName;

    public long getCreator() {
        return creator;
    }

    public String getUserName() {
        return userName;
    }

    public void setCreator(long creator) {
        this.creator = creator;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
