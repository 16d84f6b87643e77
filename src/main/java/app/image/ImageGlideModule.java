/*
 * Glide configuration. HTTP url loading is routed through an OkHttp client whose interceptor wraps
 * each response body. As that body is read, the byte counts go to ProgressDispatcher. The
 * dispatcher looks up the callbacks registered under the request url string and posts update calls
 * to the main thread, throttled by a granularity. The module also sets RGB_565 as the default
 * decode format and a 500 MB internal disk cache.
 */
package app.image;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.Glide;
import com.bumptech.glide.GlideBuilder;
import com.bumptech.glide.Registry;
import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;
import com.bumptech.glide.load.DecodeFormat;
import com.bumptech.glide.load.engine.cache.InternalCacheDiskCacheFactory;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.module.AppGlideModule;
import com.bumptech.glide.request.RequestOptions;

import okhttp3.HttpUrl;
import okhttp3.Interceptor;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.ResponseBody;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okio.Buffer;
import okio.BufferedSource;
import okio.ForwardingSource;
import okio.Okio;
import okio.Source;

public class ImageGlideModule extends AppGlideModule {
    /**
     * Receives the download progress of a registered url.
     */
    public interface ProgressCallback {
        void update(long current, long total);

        /**
         * Step size in percent between dispatched updates. Zero means every read is dispatched.
         */
        float getGranularity();
    }
    private interface ProgressListener {
        void onProgress(HttpUrl url, long bytesRead, long totalBytes);
    }

    private static Interceptor createInterceptor(final ProgressListener listener) {
        // The body is wrapped after proceed returns, so progress is reported while the body is
        // consumed, not while the headers arrive.
        return new Interceptor() {
            @Override
            public Response intercept(Interceptor.Chain chain) throws IOException {
                Request request = chain.request();
                Response response = chain.proceed(request);
                return response.newBuilder()
                        .body(new ProgressResponseBody(request.url(), response.body(), listener))
                        .build();
            }
        };
    }

    public static void addListener(String key, ProgressCallback progressCallback) {
        // The key must equal the request HttpUrl's toString to receive events, because dispatch
        // looks callbacks up by that string.
        ProgressDispatcher.registerListener(key, progressCallback);
    }

    public static void removeListener(String key) {
        // Drops all callbacks for the key along with its last dispatched step.
        ProgressDispatcher.unregisterListener(key);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // Glide then ignores modules declared in AndroidManifest.
        return false;
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        OkHttpClient.Builder builder = new OkHttpClient.Builder();
        builder.addInterceptor(createInterceptor(new ProgressDispatcher()));
        // Replacing the GlideUrl to InputStream loader sends every network image load through the
        // progress interceptor.
        registry.replace(GlideUrl.class, InputStream.class, new OkHttpUrlLoader.Factory(builder.build()));
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        // RGB_565 uses 2 bytes per pixel and has no alpha channel.
        builder.setDefaultRequestOptions(new RequestOptions().format(DecodeFormat.PREFER_RGB_565));
        // 500 MB disk cache
        int diskCacheSize = 1024 * 1024 * 500;
        // 1024 * 1024 * 500 is 524288000 bytes, which fits in an int.
        builder.setDiskCache(new InternalCacheDiskCacheFactory(context, diskCacheSize));
    }


    /**
     * Dispatches the download progress of each url to its registered callbacks on the main thread.
     */
    private static class ProgressDispatcher implements ProgressListener {
        /**
         * Maps a url string to a list of callbacks. The map's own calls are synchronized, but each
         * list is a plain ArrayList.
         */
        private static final Map listeners = Collections.synchronizedMap(new HashMap<>());
        /**
         * Maps a url string to the last dispatched step index, used to suppress repeats.
         */
        private static final Map lastProgress = Collections.synchronizedMap(new HashMap<>());
        private final Handler handler = new Handler(Looper.getMainLooper());

        static void registerListener(String url, ProgressCallback listener) {
            // Registering the same key twice keeps both callbacks, and both are called.
            List col = (List) listeners.get(url);
            if (col == null) {
                col = new ArrayList();
                listeners.put(url, col);
            }
            col.add(listener);
        }

        static void unregisterListener(String url) {
            listeners.remove(url);
            lastProgress.remove(url);
        }

        private boolean shouldDispatch(String url, long bytesRead, long totalBytes, float granularity) {
            // The first read, the final read and granularity 0 are always dispatched.
            if (granularity == 0 || bytesRead == 0 || totalBytes == bytesRead) {
                return true;
            }
            // With 2500 of 10000 bytes, granularity 1 gives step 25 and granularity 5 gives step
            // 5. A read that lands in the same step as the last dispatch is skipped.
            long percent = (long) ((bytesRead * 100f / totalBytes) / granularity);
            Long last = (Long) lastProgress.get(url);
            if (last != null && percent == last){
                return false;
            } else {
                lastProgress.put(url, percent);
                return true;
            }
        }

        @Override
        public void onProgress(HttpUrl requestUrl, long bytesRead, long totalBytes) {
            final String url = requestUrl.toString();
            final List callbacks = (List) listeners.get(url);
            if (callbacks == null || callbacks.size() == 0) {
                return;
            }
            if (totalBytes == bytesRead){
                // Unregistering on completion makes later reads of the same url find no callbacks.
                // The list already captured here still receives this final update.
                unregisterListener(url);
            }
            // The first callback's granularity throttles every callback on this url.
            if (shouldDispatch(url, bytesRead, totalBytes, ((ProgressCallback) callbacks.get(0)).getGranularity())) {
                // Callbacks run on the main thread, so they may update views.
                this.handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ProgressCallback callback : (List<ProgressCallback>) callbacks) {
                            callback.update(bytesRead, totalBytes);
                        }
                    }
                });
            }
        }
    }

    /**
     * A response body that wraps another one and reports progress
     * of the wrapped body's source as it is read. Progress events
     * are dispatched to the provided {@link ProgressListener}.
     */
    private static class ProgressResponseBody extends ResponseBody {
        private final ResponseBody body;
        private final ProgressListener listener;
        private final HttpUrl url;
        /**
         * Cached so repeated source() calls return one wrapped source and each byte is counted
         * once.
         */
        private BufferedSource bufferedSource;

        /**
         * Creates a new progress-reporting body wrapping the provided
         * body and reports progress to the {@code listener}.
         */
        ProgressResponseBody(HttpUrl url, ResponseBody responseBody, ProgressListener progressListener) {
            this.url = url;
            this.body = responseBody;
            this.listener = progressListener;
        }

        private Source wrapSource(Source source) {
            return new ForwardingSource(source) {
                long totalRead = 0L;

                @Override
                public long read(Buffer sink, long byteCount) throws IOException {
                    long bytesRead = super.read(sink, byteCount);
                    long max = ProgressResponseBody.this.body.contentLength();
                    if (bytesRead == -1L) { // this source is exhausted
                        // At end of stream the running total is set to the content length, so the
                        // last report has bytesRead equal to totalBytes, which the dispatcher
                        // treats as completion.
                        totalRead = max;
                    } else {
                        totalRead += bytesRead;
                    }
                    ProgressResponseBody.this.listener.onProgress(ProgressResponseBody.this.url, totalRead, max);
                    return bytesRead;
                }
            };
        }

        @Override
        public long contentLength() {
            return body.contentLength();
        }

        @Override
        public MediaType contentType() {
            return body.contentType();
        }

        @Override
        public BufferedSource source() {
            if (bufferedSource == null) {
                bufferedSource = Okio.buffer(wrapSource(body.source()));
            }
            return bufferedSource;
        }
    }
}
