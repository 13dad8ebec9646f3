/*
 * A category as read from JSON: an id, a display name and a resource string, with unknown keys
 * skipped.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class CategoryBean extends BaseBean {
    /**
     * Unlike BookBean, no equals is defined, so two CategoryBeans with the same id are still
     * different objects to lists and sets.
     */
    private long id;
    private String name;
    private String resource;

    public long getId() {
        return id;
    }

    public String getName() {
        return name;
    }

    public String getResource() {
        return resource;
    }

    public void setId(long id) {
        this.id = id;
    }

    public void setName(String name) {
        this.name = name;
    }

    public void setResource(String resource) {
        this.resource = resource;
    }
}
