/*
 * Lets a reply whose data is a JSON array bind as a BaseResponse with List<T> data.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

import java.util.List;

@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseListResponse<T> extends BaseResponse<List<T>> {
}
