/*
 * Generic reply envelope in which D is the type of data. success is a boxed Boolean, so it stays
 * null when the reply does not contain it.
 */
package com.fenbevik.easysale.http.response;

/**
 * 服务器返回的公共部分：success、code、message 和 data
 */
public class BaseResponse<D> {
    private Boolean success;
    private String code;
    private String message;
    private D data;

    public Boolean getSuccess() {
        return success;
    }

    public String getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    public D getData() {
        return data;
    }
}
