/*
 * Turns Glide URL models into HTTP input streams. Every loader built by Factory shares the
 * factory's model cache of 500 entries. Equal URLs therefore resolve to one stored GlideUrl
 * instance before an HttpUrlFetcher is created with the timeout read from TIMEOUT.
 */
package app.loader;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.HttpUrlFetcher;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

public class GlideUrlLoader implements ModelLoader<GlideUrl, InputStream> {

    /**
     * Memory-only option identified by this key string. It defaults to 2500 ms, and buildLoadData
     * reads it as the fetcher's timeout.
     */
    public static final Option<Integer> TIMEOUT = Option.memory("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

    private final ModelCache<GlideUrl, GlideUrl> cache;

    public GlideUrlLoader(ModelCache<GlideUrl, GlideUrl> cache) {
        this.cache = cache;
    }

    @Override
    public boolean handles(GlideUrl model) {
        return true;
    }

    @Override
    public LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        GlideUrl modifiedModel = model;
        if (cache != null) {
            // Width and height are fixed at 0 so the cache keys on the URL alone. The first model
            // seen is stored, and later equal models are replaced by it.
            GlideUrl cached = cache.get(model, 0, 0);
            if (cached == null) {
                cache.put(model, 0, 0, model);
            } else {
                modifiedModel = cached;
            }
        }
        int timeout = options.get(TIMEOUT);
        return new LoadData<>(modifiedModel, new HttpUrlFetcher(modifiedModel, timeout));
    }

    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {

        private final ModelCache<GlideUrl, GlideUrl> cache = new ModelCache<>(500);

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new GlideUrlLoader(cache);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
