/*
 * One member of a book as read from JSON: the user id from user_id, plus avatar and name strings.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BookMemberBean extends BaseBean {
    /**
     * A missing user_id leaves this primitive at 0, not null, so 0 cannot be told apart from an
     * absent id.
     */
    @JsonProperty("user_id")
    private long userId;
    private String avatar;
    private String name;

    public String getAvatar() {
        return avatar;
    }

    public String getName() {
        return name;
    }

    public long getUserId() {
        return userId;
    }

    public void setAvatar(String avatar) {
        this.avatar = avatar;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setUserId(long userId) {
        this.userId = userId;
    }
}
