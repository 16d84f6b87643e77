/*
 * Connects Glide to the app's ImageGlideModule: Glide loads this class by its fixed name in
 * package com.bumptech.glide, then asks it for options, components, excluded modules and the
 * request manager factory. Options, components and manifest parsing are forwarded to one
 * ImageGlideModule instance.
 */
package com.bumptech.glide;

import android.content.Context;

import com.bumptech.glide.manager.RequestManagerRetriever;

import java.util.Collections;
import java.util.Set;

import app.image.ImageGlideModule;

/**
 * The class Glide looks up by name to find the app's module: it hands the options and components
 * to ImageGlideModule and makes every request manager an ImageRequestManager.
 */
final class GeneratedAppGlideModuleImpl extends GeneratedAppGlideModule {
    private final ImageGlideModule appGlideModule;

    public GeneratedAppGlideModuleImpl(Context context) {
        // One ImageGlideModule lives as long as this object, so options and components come from
        // the same instance.
        appGlideModule = new ImageGlideModule();
    }

    @Override
    public void applyOptions(Context context, GlideBuilder builder) {
        appGlideModule.applyOptions(context, builder);
    }

    @Override
    public void registerComponents(Context context, Glide glide, Registry registry) {
        appGlideModule.registerComponents(context, glide, registry);
    }

    @Override
    public boolean isManifestParsingEnabled() {
        // ImageGlideModule decides whether modules declared in the manifest are loaded.
        return appGlideModule.isManifestParsingEnabled();
    }

    @Override
    public Set<Class<?>> getExcludedModuleClasses() {
        // No module is excluded.
        return Collections.emptySet();
    }

    @Override
    RequestManagerRetriever.RequestManagerFactory getRequestManagerFactory() {
        // Sits in package com.bumptech.glide because this method is package-private in the base
        // class.
        return new GeneratedRequestManagerFactory();
    }
}
