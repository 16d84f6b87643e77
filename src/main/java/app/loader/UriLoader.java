/*
 * Passes http and https Uri models to the GlideUrl-to-stream loader registered with Glide, by
 * building a GlideUrl from the URI's string form.
 */
package app.loader;

import android.net.Uri;

import com.bumptech.glide.load.Options;
import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class UriLoader implements ModelLoader<Uri, InputStream> {
	private static final Set<String> SCHEMES = Collections.unmodifiableSet(
			new HashSet<String>(
					Arrays.asList("http", "https")));

	private final ModelLoader<GlideUrl, InputStream> loader;

	public UriLoader(ModelLoader<GlideUrl, InputStream> loader) {
		this.loader = loader;
	}

	@Override
	public boolean handles(Uri model) {
		// Other schemes are not handled, and a URI with no scheme gives null, which is not in the
		// set.
		return SCHEMES.contains(model.getScheme());
	}

	@Override
	public LoadData<InputStream> buildLoadData(Uri uri, int width, int height, Options options) {
		return loader.buildLoadData(new GlideUrl(uri.toString()), width, height, options);
	}

	public static class Factory implements ModelLoaderFactory<Uri, InputStream> {
		@Override
		public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
			// The GlideUrl loader is fetched from the registry when this loader is built, so
			// whichever loader is registered for GlideUrl at that time does the fetching.
			return new UriLoader(multiFactory.build(GlideUrl.class, InputStream.class));
		}

		@Override
		public void teardown() {
			// Do nothing.
		}
	}
}
