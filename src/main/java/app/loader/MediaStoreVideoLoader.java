/*
 * Loads thumbnail streams for media store video URIs through Glide's ThumbFetcher, keyed by the
 * URI. A request is accepted only when the target size is thumbnail-sized and the TARGET_FRAME
 * option equals VideoDecoder.DEFAULT_FRAME. Any other request gets null, leaving it to other
 * registered loaders.
 */
package app.loader;

import android.content.Context;
import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.data.mediastore.MediaStoreUtil;
import com.bumptech.glide.load.data.mediastore.ThumbFetcher;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;
import com.bumptech.glide.load.resource.bitmap.VideoDecoder;
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class MediaStoreVideoLoader implements ModelLoader<Uri, InputStream> {

	private final Context appContext;

	MediaStoreVideoLoader(Context context) {
		// Keeps the application context rather than the passed context, for the fetchers built
		// later.
		appContext = context.getApplicationContext();
	}

	private boolean isFrameDefault(Options options) {
		Long value = options.get(VideoDecoder.TARGET_FRAME);
		// A null option counts as not default, and the value is unboxed only after the null check.
		return value != null && value == VideoDecoder.DEFAULT_FRAME;
	}

	@Override
	public boolean handles(Uri uri) {
		return MediaStoreUtil.isMediaStoreVideoUri(uri);
	}

	@Override
	public LoadData<InputStream> buildLoadData(Uri uri, int width, int height, Options options) {
		if (MediaStoreUtil.isThumbnailSize(width, height) && isFrameDefault(options)) {
			return new LoadData<>(new ObjectKey(uri), ThumbFetcher.buildVideoFetcher(appContext, uri));
		}
		return null;
	}

	public static class Factory implements ModelLoaderFactory<Uri, InputStream> {
		private final Context context;

		public Factory(Context context) {
			this.context = context;
		}

		@Override
		public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
			return new MediaStoreVideoLoader(context);
		}

		@Override
		public void teardown() {
			// Do nothing.
		}
	}
}
