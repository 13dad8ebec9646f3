package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * The reply of the map service's place search; it is not wrapped in a BaseResponse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GenocoderSearchBean extends BaseBean {
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataBean implements Serializable {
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
}
