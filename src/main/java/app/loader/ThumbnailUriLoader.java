/*
 * Loads thumbnail streams for media store image URIs through Glide's ThumbFetcher, keyed by the
 * URI. Requests larger than thumbnail size get null, which leaves them to other loaders. Factory
 * gives each loader it builds the context it was constructed with.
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
import com.bumptech.glide.signature.ObjectKey;

import java.io.InputStream;

public class ThumbnailUriLoader implements ModelLoader<Uri, InputStream> {

	public final Context appContext;

	public ThumbnailUriLoader(Context context) {
		// Holds the application context rather than the caller's context.
		appContext = context.getApplicationContext();
	}

	@Override
	public boolean handles(Uri uri) {
		return MediaStoreUtil.isMediaStoreImageUri(uri);
	}

	@Override
	public LoadData<InputStream> buildLoadData(Uri uri, int width, int height, Options options) {
		// Only the size decides here; unlike the video loader, no frame option is checked.
		if (MediaStoreUtil.isThumbnailSize(width, height)) {
			return new LoadData<>(new ObjectKey(uri), ThumbFetcher.buildImageFetcher(appContext, uri));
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
			return new ThumbnailUriLoader(context);
		}

		@Override
		public void teardown() {
			// Do nothing.
		}
	}
}
