/*
 * Sends blocking HTTP requests through one shared OkHttp client and wraps every outcome in an
 * ApiResult built by ResponseUtils. get, both post forms and postMultipart all lead into execute,
 * which adds the User-Agent and extra headers, picks GET or POST by whether a body is given, and
 * closes each response. Calls block the calling thread until the response or a timeout, so they
 * belong on background threads.
 */
package com.bramemex.app.wowtu.net;

import java.util.Map;
import java.util.concurrent.TimeUnit;

import app.util.CommonUtils;
import com.bramemex.app.wowtu.core.WLTApplication;

import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Blocking requests. A 2xx gives success with the body text as body and data; anything else gives
 * failure with a null body and the HTTP status (or "" when no response came) as error code. The
 * result is never null.
 */
public abstract class HttpClient {
    /**
     * Default User-Agent; BoardComment recognises the app's own comment tails by it.
     */
    public static String userAgent = "Sample Android App V" + CommonUtils.versionName(WLTApplication.getInstance());

    /**
     * One client for all requests so connections are pooled and reused; connecting may take up to
     * 15 seconds and each read up to 30, after which the call fails with error code "".
     */
    private static final OkHttpClient client = new OkHttpClient.Builder()
            .connectTimeout(15, TimeUnit.SECONDS)
            .readTimeout(30, TimeUnit.SECONDS)
            .build();

    public static ApiResult get(String url) {
        return execute(url, null, null);
    }

    public static ApiResult post(String url, Map<String, String> params) {
        return post(url, params, null);
    }

    public static ApiResult post(String url, Map<String, String> params, Map<String, String> headers) {
        FormBody.Builder form = new FormBody.Builder();
        // A null map sends an empty form, still as a POST.
        if (params != null) {
            for (Map.Entry<String, String> entry : params.entrySet()) {
                form.add(entry.getKey(), entry.getValue());
            }
        }
        return execute(url, form.build(), headers);
    }

    public static ApiResult postMultipart(String url, okhttp3.MultipartBody body, Map<String, String> headers) {
        return execute(url, body, headers);
    }

    private static ApiResult execute(String url, RequestBody body, Map<String, String> headers) {
        try {
            // header() replaces any earlier value of the same name, so a "User-Agent" entry in
            // headers overrides the default set here.
            Request.Builder builder = new Request.Builder().url(url).header("User-Agent", userAgent);
            if (headers != null) {
                for (Map.Entry<String, String> entry : headers.entrySet()) {
                    builder.header(entry.getKey(), entry.getValue());
                }
            }
            // Without a body the builder stays a GET; any body, even an empty form, makes it a
            // POST.
            if (body != null) {
                builder.post(body);
            }
            Response response = client.newCall(builder.build()).execute();
            try {
                // isSuccessful covers codes 200 to 299; a 404, for example, returns failure with
                // error code "404" and the body is never read.
                if (!response.isSuccessful()) {
                    return ResponseUtils.failure(String.valueOf(response.code()));
                }
                // string() reads the whole body into memory; a missing body counts as empty text,
                // so success then carries "".
                String text = response.body() == null ? "" : response.body().string();
                ApiResult result = ResponseUtils.success(text);
                result.body = text;
                return result;
            } finally {
                // Runs on every path, including the early failure return, so the connection is
                // always released.
                response.close();
            }
        } catch (Exception e) {
            // Network errors, timeouts and bad urls all end here with an empty error code, which
            // sets them apart from HTTP errors but not from each other.
            return ResponseUtils.failure("");
        }
    }
}
