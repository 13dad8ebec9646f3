package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The place chosen for an entry (message 50): an id, a title and an address, as the map service's
 * places have. The id "-1" is the city row and "-2" is "no place".
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class AddressInfoBean extends GeocoderBean.ResultBean.PoisBean {
}
