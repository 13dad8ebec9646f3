/*
 * An invitation as read from JSON: its id, a user's avatar and name, and a book's logo and name,
 * each mapped from a snake_case key.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;
import com.fasterxml.jackson.annotation.JsonProperty;

@JsonIgnoreProperties(ignoreUnknown = true)
public class InviteInfoBean extends BaseBean {
    /**
     * id defaults to 0 when missing, while the string fields default to null.
     */
    private long id;
    /**
     * The user_* and book_* keys come flat in one object, not as nested user and book objects, and
     * are bound separately.
     */
    @JsonProperty("user_avatar")
    private String userAvatar;
    @JsonProperty("user_name")
    private String userName;
    @JsonProperty("book_logo")
    private String bookLogo;
    @JsonProperty("book_name")
    private String bookName;

    public String getBookLogo() {
        return bookLogo;
    }

    public String getBookName() {
        return bookName;
    }

    public long getId() {
        return id;
    }

    public String getUserAvatar() {
        return userAvatar;
    }

    public String getUserName() {
        return userName;
    }

    public void setBookLogo(String bookLogo) {
        this.bookLogo = bookLogo;
    }

    public void setBookName(String bookName) {
        this.bookName = bookName;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setUserAvatar(String userAvatar) {
        this.userAvatar = userAvatar;
    }

    public void setUserName(String userName) {
        this.userName = userName;
    }
}
