package glide.stream;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;

import l3.LoadOption;
import l3.LoadOptions;

import m3.HttpStreamFetcher;

import r3.LoaderFactory;
import r3.LoaderModelCache;
import r3.UrlModel;

/**
 * A simple model loader for loading {@link InputStream}s for URL models.
 */
public class GlideUrlStreamLoader implements ModelLoader<UrlModel, InputStream> {
    public static final LoadOption<Integer> timeout =  LoadOption.withDefault("com.bumptech.glide.load.model.stream.HttpGlideUrlLoader.Timeout", 2500);

    private final LoaderModelCache<UrlModel, UrlModel> modelCache;

    public GlideUrlStreamLoader(LoaderModelCache<UrlModel, UrlModel> modelCache) {
        this.modelCache = modelCache;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(UrlModel model, int width, int height, LoadOptions options) {
        LoaderModelCache<UrlModel, UrlModel> cache = modelCache;
        if (cache != null) {
            UrlModel cached = cache.get(model, 0, 0);
            if (cached == null) {
                cache.put(model, 0, 0, model);
            } else {
                model = cached;
            }
        }
        int cachedTimeout = options.get(timeout);
        return new ModelLoader.LoadData<>(model, new HttpStreamFetcher(model, cachedTimeout));
    }

    /**
     * Never returns {@code false}.
     */
    @Override
    public boolean handles(UrlModel model) {
        // Every URL model is accepted.
        return true;
    }

    /**
     * Factory for {@link GlideUrlStreamLoader}s.
     */
    public static class Factory implements LoaderFactory<UrlModel, InputStream> {
        private final LoaderModelCache<UrlModel, UrlModel> modelCache = new LoaderModelCache<>(500);

        @Override
        public ModelLoader<UrlModel, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new GlideUrlStreamLoader(modelCache);
        }

    }
}
