/*
 * One item as read from JSON: an id, a title, content text and a logo string, bound by field name.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MineItemBean extends BaseBean {
    /**
     * Only id is primitive, so a missing id reads 0 while missing strings read null.
     */
    private long id;
    private String title;
    private String content;
    private String logo;

    public String getContent() {
        return content;
    }

    public long getId() {
        return id;
    }

    public String getLogo() {
        return logo;
    }

    public String getTitle() {
        return title;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setLogo(String logo) {
        this.logo = logo;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
