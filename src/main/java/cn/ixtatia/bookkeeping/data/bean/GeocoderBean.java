/*
 * Parses a reverse geocoding reply: result holds a list of nearby places as PoisBean and an
 * address_component with the city. PoisBean's id, title and address also shape AddressInfoBean and
 * GenocoderSearchBean.DataBean, so a search hit or a chosen place can stand wherever a nearby
 * place is expected.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.io.Serializable;
import java.util.List;

/**
 * The reply of the map service's reverse geocoder; it is not wrapped in a BaseResponse.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class GeocoderBean extends BaseBean {
    /**
     * result is null when the reply has no result key, so callers must check it before reading
     * pois or the city.
     */
    private ResultBean result;

    public ResultBean getResult() {
        return result;
    }

    public void setResult(ResultBean result) {
        this.result = result;
    }

    @JsonIgnoreProperties(ignoreUnknown = true)
    public static class ResultBean implements Serializable {
        private List<PoisBean> pois;
        private AddressComponentBean address_component;

        public AddressComponentBean getAddress_component() {
            return address_component;
        }

        public List<PoisBean> getPois() {
            return pois;
        }

        public void setAddress_component(AddressComponentBean address_component) {
            this.address_component = address_component;
        }

        public void setPois(List<PoisBean> pois) {
            this.pois = pois;
        }

        /**
         * Only city is bound; any other address parts in the reply are dropped.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class AddressComponentBean implements Serializable {
            private String city;

            public String getCity() {
                return city;
            }

            public void setCity(String city) {
                this.city = city;
            }
        }

        /**
         * id is a String, so non-numeric or negative marker values fit in it alongside the map
         * service's own ids.
         */
        @JsonIgnoreProperties(ignoreUnknown = true)
        public static class PoisBean implements Serializable {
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
}
