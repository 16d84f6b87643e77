/*
 * Registers with Glide a loader from the okhttp3 integration whose client carries an interceptor
 * that reports download progress per URL, and sets the disk cache size. The interceptor wraps each
 * response body so every read passes the running byte count and the body's length to one
 * ProgressDispatcher. The dispatcher finds the callbacks registered under the URL's string form,
 * throttles updates by the first callback's threshold and posts them to the main thread. Callers
 * register with addListener before a load; listeners are dropped by removeListener or when the
 * count reaches the total.
 */
package com.bramemex.app.wowtu.imageloader;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import b.aa;
import b.ab;
import b.s;
import b.t;
import b.u;
import b.v;
import b.y;

import c.g;
import c.k;
import c.r;

import com.bumptech.glide.g_2;
import com.bumptech.glide.h_2;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Integrates http requests into Glide's pipeline.
 */
public class OkHttpProgressGlideModule implements com.bumptech.glide.f.a_2 {
    private interface ProgressListener {
        void onProgress(s url, long bytesRead, long totalBytes);
    }

    public interface ProgressCallback {
        void onUpdate(long bytesRead, long totalBytes);

        float getThreshold();
    }

    private static class ProgressDispatcher implements ProgressListener {

        /**
         * Static, so every dispatcher shares the registrations; keys must match the URL's toString
         * form exactly, since onProgress looks them up that way.
         */
        private static final Map<String, List<ProgressCallback>> listenersByUrl = Collections.synchronizedMap(new HashMap<String, List<ProgressCallback>>());
        /**
         * Last throttling bucket reported for each URL, so shouldNotify can skip reads that stay
         * in the same bucket.
         */
        private static final Map<String, Long> lastPercentByUrl = Collections.synchronizedMap(new HashMap<String, Long>());

        private final Handler handler;

        ProgressDispatcher() {
            // Updates are posted to the main looper, so callbacks always run on the main thread.
            handler = new Handler(Looper.getMainLooper());
        }

        /**
         * Removes all listeners for the given url.
         */
        static void removeListeners(String url) {
            listenersByUrl.remove(url);
            lastPercentByUrl.remove(url);
        }

        static void addListener(String url, ProgressCallback listener) {
            List<ProgressCallback> listeners = listenersByUrl.get(url);
            // The list is created on first use; adding the same callback twice keeps both entries,
            // so it is notified twice.
            if (listeners == null) {
                listeners = new ArrayList<ProgressCallback>();
                listenersByUrl.put(url, listeners);
            }
            listeners.add(listener);
        }

        private boolean shouldNotify(String url, long totalRead, long totalBytes, float threshold) {
            // A zero threshold turns throttling off; the zero-byte report and the final report
            // always go through.
            if (threshold == 0f || totalRead == 0 || totalBytes == totalRead) {
                return true;
            }

            // The percentage is cut into buckets of threshold percent: with threshold 5, 37 of 200
            // bytes is 18.5%, bucket 3, and the next update comes when the bucket changes, e.g. at
            // 40 bytes (20%, bucket 4).
            long percent = (long) ((100f * totalRead / totalBytes) / threshold);
            Long lastPercent = lastPercentByUrl.get(url);
            if (lastPercent != null && (percent == lastPercent)) {
                return false;
            }

            lastPercentByUrl.put(url, percent);
            return true;
        }

        @Override
        public void onProgress(s url, final long bytesRead, final long totalBytes) {
            final String key = url.toString();
            final List<ProgressCallback> callbacks = listenersByUrl.get(key);
            if (callbacks == null || callbacks.size() == 0) {
                return;
            }
            // Removal happens before notifying, but the list fetched above is still used for this
            // post, so the final update reaches the callbacks while later reads for the key find
            // none.
            if (totalBytes == bytesRead) {
                removeListeners(key);
            }

            // The first registered callback's threshold decides throttling for every callback on
            // this URL.
            float threshold = callbacks.get(0).getThreshold();
            if (shouldNotify(key, bytesRead, totalBytes, threshold)) {
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        for (ProgressCallback callback : callbacks) {
                            callback.onUpdate(bytesRead, totalBytes);
                        }
                    }
                });
            }
        }
    }

    private static class ProgressResponseBody extends ab {
        private final ProgressListener progressListener;
        private final ab responseBody;
        private final s url;
        private c.e bufferedSource;

        ProgressResponseBody(s url, ab responseBody, ProgressListener progressListener) {
            this.url = url;
            this.responseBody = responseBody;
            this.progressListener = progressListener;
        }

        @Override
        public u a() {
            return responseBody.a();
        }

        @Override
        public long b() {
            return responseBody.b();
        }

        @Override
        public c.e c() {
            // Built once and cached, so repeated calls return the same source and its running
            // total is never reset.
            if (bufferedSource == null) {
                bufferedSource = k.a(wrapSource(responseBody.c()));
            }
            return bufferedSource;
        }

        private r wrapSource(r source) {
            return new g(source) {
                long totalBytesRead = 0L;

                @Override
                public long a(c.c_2 sink, long byteCount) throws IOException {
                    long bytesRead = super.a(sink, byteCount);
                    long fullLength = responseBody.b();
                    // -1 marks end of stream; setting the total to the full length makes the last
                    // report have bytesRead equal to totalBytes, which removes the listeners.
                    if (bytesRead == -1) {
                        totalBytesRead = fullLength;
                    } else {
                        totalBytesRead += bytesRead;
                    }
                    // Reported after every read, including the end-of-stream one.
                    progressListener.onProgress(url, totalBytesRead, fullLength);
                    return bytesRead;
                }
            };
        }
    }

    private static t createInterceptor(final ProgressListener listener) {
        return new t() {
            @Override
            public aa a(t.a_2 chain) throws IOException {
                y request = chain.a();
                aa response = chain.a(request);
                // The response is kept except for its body, which is swapped for the counting
                // wrapper and tagged with the request's URL so the dispatcher can find its
                // callbacks.
                return response.g().a(new ProgressResponseBody(request.a(), response.f(), listener)).a();
            }
        };
    }

    /**
     * Needed when a load is abandoned; otherwise callbacks stay registered until that URL's
     * download reaches its total.
     */
    public static void removeListener(String url) {
        ProgressDispatcher.removeListeners(url);
    }

    public static void addListener(String url, ProgressCallback listener) {
        ProgressDispatcher.addListener(url, listener);
    }

    @Override
    public void a(Context context, h_2 glideBuilder) {
        // 图片磁盘缓存（最大500MB）
        glideBuilder.a(new com.bumptech.glide.d.b.b.f(context, 524288000));
    }

    @Override
    public void a(Context context, g_2 glide) {
        v.a_2 builder = new v.a_2();
        // One dispatcher instance serves every load made through this client.
        builder.a(createInterceptor(new ProgressDispatcher()));
        glide.a(com.bumptech.glide.d.c.d.class, InputStream.class,
                new com.bumptech.glide.integration.okhttp3.b_2.a_2(builder.a()));
    }
}
