package pl.droidsonroids.gif;

import java.io.File;
import java.io.IOException;

/**
 * Stand-in for pl.droidsonroids.gif.GifDrawableBuilder (android-gif-drawable), whose native decoder
 * cannot load on this host: builds the stand-in GifDrawable from a file. Only the members the app
 * calls.
 */
public class GifDrawableBuilder {
    private File file;

    public GifDrawableBuilder from(File file) {
        this.file = file;
        return this;
    }

    public GifDrawable build() throws IOException {
        return new GifDrawable(file);
    }
}
