/*
 * Parses a place search reply whose top-level data array holds places, each with PoisBean's id,
 * title and address.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

/**
 * The reply of the map service's place search; it is not wrapped in a BaseResponse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GenocoderSearchBean extends BaseBean {
    /**
     * data is null when the reply lacks the key; other top-level keys are skipped.
     */
    private List<DataBean> data;

    public List<DataBean> getData() {
        return data;
    }

    public void setData(List<DataBean> data) {
        this.data = data;
    }

    /**
     * A place found: the same id, title and address as a place near the geocoded position.
     */
    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class DataBean extends GeocoderBean.ResultBean.PoisBean {
    }
}
