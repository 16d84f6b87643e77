/*
 * Plain holder for the outcome of a request or job; only classes in this package set its flag,
 * body and error code.
 */
package com.bramemex.app.wowtu.net;

/**
 * Result of a request or a local job. data starts as the response body and callers may replace
 * it with what they parsed; body keeps the raw response text (null when no response arrived).
 */
public class ApiResult {
    /**
     * False by default; only ResponseUtils.success sets it true.
     */
    boolean success;
    private Object data;
    Object body;
    /**
     * HTTP status as text, "" when no response came, or whatever was passed to
     * ResponseUtils.error.
     */
    String errorCode;

    public Object getData() {
        return data;
    }

    public void setData(Object data) {
        this.data = data;
    }

    public Object getBody() {
        return body;
    }

    public String getErrorCode() {
        return errorCode;
    }
}
