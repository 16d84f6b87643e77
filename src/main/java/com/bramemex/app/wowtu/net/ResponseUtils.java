/*
 * Builds ApiResult values and reads their success flag; HttpClient creates its results here, and
 * the refresh and submit tasks check them through isSuccess.
 */
package com.bramemex.app.wowtu.net;

public abstract class ResponseUtils {
    /**
     * Null counts as failure; data and body are not looked at.
     */
    public static boolean isSuccess(ApiResult result) {
        return result != null && result.success;
    }

    public static ApiResult success(Object data) {
        ApiResult result = new ApiResult();
        result.success = true;
        result.setData(data);
        return result;
    }

    /**
     * Leaves success false and data null; failure only forwards here, so its message becomes the
     * error code.
     */
    public static ApiResult error(String code) {
        ApiResult result = new ApiResult();
        result.errorCode = code;
        return result;
    }

    public static ApiResult failure(String msg) {
        return error(msg);
    }
}
