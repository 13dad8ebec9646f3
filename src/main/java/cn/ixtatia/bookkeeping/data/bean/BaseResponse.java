/*
 * Jackson binds code, msg and data by field name through the setters, skipping unknown keys; T is
 * fixed by the subclass or type reference used when parsing.
 */
package cn.ixtatia.bookkeeping.data.bean;

import com.fasterxml.jackson.annotation.JsonIgnoreProperties;

/**
 * The reply envelope of every app endpoint: a code, a message and the data.
 */
@JsonIgnoreProperties(ignoreUnknown = true)
public class BaseResponse<T> {
    /**
     * code is kept as a string, so any check against it must compare strings.
     */
    private String code;
    private String msg;
    private T data;

    public String getCode() {
        return code;
    }

    public T getData() {
        return data;
    }

    public String getMsg() {
        return msg;
    }

    public void setCode(String code) {
        this.code = code;
    }

    public void setData(T data) {
        this.data = data;
    }

    public void setMsg(String msg) {
        this.msg = msg;
    }
}
