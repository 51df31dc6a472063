/*
 * Adapts java.net.URL models to Glide's GlideUrl stream loading. Each URL is wrapped in a GlideUrl
 * and passed, with unchanged size and options, to a GlideUrl-to-InputStream loader supplied by
 * Glide's registry. Unlike the Uri adapter, it accepts every URL whatever its protocol.
 */
package glide.stream;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.net.URL;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;

public class UrlStreamLoader implements ModelLoader<URL, InputStream> {
    private final ModelLoader<GlideUrl, InputStream> urlLoader;

    public UrlStreamLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
        this.urlLoader = urlLoader;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(URL url, int width, int height, Options options) {
        // Wraps the URL object directly rather than its string, then delegates the whole load.
        return urlLoader.buildLoadData(new GlideUrl(url), width, height, options);
    }

    @Override
    public boolean handles(URL url) {
        // Always handle URLs.
        return true;
    }

    /**
     * Factory for loading {@link java.io.InputStream}s from {@link java.net.URL}s.
     */
    public static class Factory implements ModelLoaderFactory<URL, InputStream> {

        @Override
        public ModelLoader<URL, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Resolves the inner loader through the registry when Glide builds this one, so it
            // uses the registered GlideUrl loader.
            return new UrlStreamLoader(multiFactory.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
