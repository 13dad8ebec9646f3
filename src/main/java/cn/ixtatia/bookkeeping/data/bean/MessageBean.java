/*
 * A message as read from JSON: its text, a long time, an image string and an h5 string, bound by
 * field name with unknown keys skipped.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class MessageBean extends BaseBean {
    private String content;
    /**
     * time stays 0 if absent; nothing here formats it.
     */
    private long time;
    private String image;
    /**
     * h5 is kept as an opaque string; this class neither checks nor opens it.
     */
    private String h5;

    public String getContent() {
        return content;
    }

    public String getH5() {
        return h5;
    }

    public String getImage() {
        return image;
    }

    public long getTime() {
        return time;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public void setH5(String h5) {
        this.h5 = h5;
    }

    public void setImage(String image) {
        this.image = image;
    }

    public void setTime(long time) {
        this.time = time;
    }
}
