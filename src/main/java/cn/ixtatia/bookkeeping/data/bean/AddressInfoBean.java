package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressInfoBean extends BaseBean {
    private String id;
    private String title;
    private String address;

    public String getAddress() {
        return address;
    }

    public String getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setId(String id) {
        this.id = id;
    }

    public void setTitle(String title) {
        this.title = title;
    }
}
