/*
 * Produces Glide load data that fetches a GlideUrl's bytes over HTTP. Each requested URL is first
 * canonicalised through a model cache, so equal URLs share one GlideUrl instance. The HTTP timeout
 * is taken from the request's Options. The factory owns one cache, and every loader it builds
 * shares it.
 */
package glide.stream;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import com.bumptech.glide.load.Option;
import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.data.HttpUrlFetcher;

import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.ModelCache;
import com.bumptech.glide.load.model.GlideUrl;

/**
 * A simple model loader for loading {@link InputStream}s for URL models.
 */
public class GlideUrlStreamLoader implements ModelLoader<GlideUrl, InputStream> {
    /**
     * Defaults to 2500 ms when a request sets no timeout. The key string matches Glide's own
     * HttpGlideUrlLoader timeout option, so a value set under that key is read here too.
     */
    public static final Option<Integer> timeout =  Option.memory("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

    /**
     * May be null, in which case URLs are used as given without canonicalisation.
     */
    private final ModelCache<GlideUrl, GlideUrl> modelCache;

    public GlideUrlStreamLoader(ModelCache<GlideUrl, GlideUrl> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(GlideUrl model, int width, int height, Options options) {
        ModelCache<GlideUrl, GlideUrl> cache = modelCache;
        if (cache != null) {
            // Looks up with fixed 0x0 dimensions so that cache entries depend only on the URL, not
            // on the requested size. On a miss the model stores itself as its own canonical form.
            GlideUrl cached = cache.get(model, 0, 0);
            if (cached == null) {
                cache.put(model, 0, 0, model);
            } else {
                model = cached;
            }
        }
        // Falls back to the option's 2500 ms default when the request does not set it.
        int cachedTimeout = options.get(timeout);
        // The canonical model serves as both the cache key of the load data and the URL the
        // fetcher downloads.
        return new ModelLoader.LoadData<>(model, new HttpUrlFetcher(model, cachedTimeout));
    }

    /**
     * Never returns {@code false}.
     */
    @Override
    public boolean handles(GlideUrl model) {
        // Every URL model is accepted.
        return true;
    }

    /**
     * Factory for {@link GlideUrlStreamLoader}s.
     */
    public static class Factory implements ModelLoaderFactory<GlideUrl, InputStream> {
        /**
         * Holds up to 500 URLs; it is created once per factory and shared by every loader that
         * factory builds.
         */
        private final ModelCache<GlideUrl, GlideUrl> modelCache = new ModelCache<>(500);

        @Override
        public ModelLoader<GlideUrl, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new GlideUrlStreamLoader(modelCache);
        }

        @Override
        public void teardown() {
            // Do nothing.
        }

    }
}
