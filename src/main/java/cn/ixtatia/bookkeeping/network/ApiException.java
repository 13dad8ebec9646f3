/*
 * Unchecked exception carrying an error code string along with its message. Because it subclasses
 * IllegalArgumentException, interceptors can throw it without declaring IOException.
 */
package cn.ixtatia.bookkeeping.network;

public class ApiException extends IllegalArgumentException {

    /**
     * 错误码
     */
    private String code;
    /**
     * 错误信息
     */
    private String message;


    public ApiException(String code, String message) {
        super(message);
        this.code = code;
        this.message = message;
    }

    public String getCode() {
        return code;
    }

    public String getMsg() {
        return message;
    }

    public void setCode(String code) {
        this.code = code;
    }

    /**
     * Changes only the value returned by getMsg. getMessage still returns the text given to the
     * constructor.
     */
    public void setMsg(String message) {
        this.message = message;
    }
}
