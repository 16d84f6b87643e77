package app.image;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.bumptech.glide.integration.okhttp3.OkHttpUrlLoader;

import e6.b0_2;
import e6.c0_2;
import e6.s_2;
import e6.t_2;
import e6.u_2;
import e6.w_2;
import e6.z_2;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import p6.l_2;

/**
 * Installs an OkHttp interceptor that reports download progress per url and sets a disk cache.
 */
public class ImageGlideModule extends c1.a_2 {
    /**
     * Receives the download progress of a registered url.
     */
    public interface ProgressCallback {
        void update(long lo, long ho);

        float getGranularity();
    }
    private interface ProgressListener {
        void onProgress(s_2 url, long bytesRead, long totalBytes);
    }

    private static t_2 createInterceptor(final ProgressListener listener) {
        return new t_2() {
            @Override
            public b0_2 a(t_2.a_2 chain) {
                z_2 request = chain.d();
                // The body is wrapped after the call returns, so progress counts bytes as the
                // caller reads the body.
                b0_2 response = chain.e(request);
                return response.D()
                        .b(new ProgressResponseBody(request.h(), response.b(), listener))
                        .c();
            }
        };
    }

    public static void addListener(String key, ProgressCallback progressCallback) {
        ProgressDispatcher.registerListener(key, progressCallback);
    }

    public static void removeListener(String key) {
        ProgressDispatcher.unregisterListener(key);
    }

    @Override
    public boolean c() {
        return false;
    }

    @Override
    public void a(Context context, g0.e_2 glide, g0.j_2 registry) {
        w_2.b_2 builder = new w_2.b_2();
        builder.a(createInterceptor(new ProgressDispatcher()));
        // Progress is keyed by the request URL as a string, so callbacks must be registered under
        // that exact string.
        registry.r(s0.g_2.class, InputStream.class, new OkHttpUrlLoader.Factory(builder.b()));
    }

    @Override
    public void b(Context context, g0.f_2 builder) {
        builder.b(new e1.f_2().o(k0.b_2.PREFER_RGB_565));
        // 500 MB disk cache
        int diskCacheSize = 1024 * 1024 * 500;
        builder.c(new p0.f_2(context, diskCacheSize));
    }


    /**
     * Dispatches the download progress of each url to its registered callbacks on the main thread.
     */
    private static class ProgressDispatcher implements ProgressListener {
        /**
         * Static and shared by every dispatcher; one url can hold several callbacks.
         */
        private static final Map listeners = new HashMap<>();
        private static final Map lastProgress = new HashMap<>();
        private final Handler handler = new Handler(Looper.getMainLooper());

        static void registerListener(String url, ProgressCallback listener) {
            List col = (List) listeners.get(url);
            if (col == null) {
                col = new ArrayList();
                listeners.put(url, col);
            }
            col.add(listener);
        }

        /**
         * Drops every callback for the url, not only the caller's, and forgets its last progress.
         */
        static void unregisterListener(String url) {
            listeners.remove(url);
            lastProgress.remove(url);
        }

        private boolean shouldDispatch(String url, long bytesRead, long totalBytes, float granularity) {
            // Zero granularity, the first bytes and the final report always pass.
            if (granularity == 0 || bytesRead == 0 || totalBytes == bytesRead) {
                return true;
            }
            // Buckets of granularity percent. With 1.0, 512 of 2048 bytes falls in bucket 25, and
            // only a change of bucket is sent.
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
        public void onProgress(s_2 requestUrl, long bytesRead, long totalBytes) {
            final String url = requestUrl.toString();
            final List callbacks = (List) listeners.get(url);
            if (callbacks == null || callbacks.size() == 0) {
                return;
            }
            // Unregistered before dispatch; the list captured above still receives this final
            // update.
            if (totalBytes <= bytesRead){
                unregisterListener(url);
            }
            // The first callback's granularity applies to all callbacks of the url.
            if (shouldDispatch(url, bytesRead, totalBytes, ((ProgressCallback) callbacks.get(0)).getGranularity())) {
                // Callbacks always run on the main thread.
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
    private static class ProgressResponseBody extends c0_2 {
        private final c0_2 body;
        private final ProgressListener listener;
        private final s_2 url;
        private p6.e_2 bufferedSource;

        /**
         * Creates a new progress-reporting body wrapping the provided
         * body and reports progress to the {@code listener}.
         */
        ProgressResponseBody(s_2 url, c0_2 responseBody, ProgressListener progressListener) {
            this.url = url;
            this.body = responseBody;
            this.listener = progressListener;
        }

        private p6.s_2 wrapSource(p6.s_2 source) {
            return new p6.h_2(source) {
                long totalRead = 0L;

                @Override
                public long x(p6.c_2 sink, long byteCount) {
                    long bytesRead = super.x(sink, byteCount);
                    long max = ProgressResponseBody.this.body.i();
                    if (bytesRead == -1L) { // this source is exhausted
                        // At end of stream, totalRead is set to the content length so the last
                        // report has read equal to total, which marks completion.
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
        public long i() {
            return body.i();
        }

        @Override
        public u_2 l() {
            return body.l();
        }

        @Override
        public p6.e_2 z() {
            // Created once, so repeated calls share one counting source and totalRead is never
            // reset.
            if (bufferedSource == null) {
                bufferedSource = l_2.b(wrapSource(body.z()));
            }
            return bufferedSource;
        }
    }
}
