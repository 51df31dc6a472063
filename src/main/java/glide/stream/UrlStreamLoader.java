package glide.stream;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.net.URL;

import l3.LoadOptions;

import r3.LoaderFactory;
import r3.UrlModel;

public class UrlStreamLoader implements ModelLoader<URL, InputStream> {
    private final ModelLoader<UrlModel, InputStream> urlLoader;

    public UrlStreamLoader(ModelLoader<UrlModel, InputStream> urlLoader) {
        this.urlLoader = urlLoader;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(URL url, int width, int height, LoadOptions options) {
        return urlLoader.buildLoadData(new UrlModel(url), width, height, options);
    }

    @Override
    public boolean handles(URL url) {
        // Always handle URLs.
        return true;
    }

    /**
     * Factory for loading {@link java.io.InputStream}s from {@link java.net.URL}s.
     */
    public static class Factory implements LoaderFactory<URL, InputStream> {

        @Override
        public ModelLoader<URL, InputStream> build(MultiModelLoaderFactory multiFactory) {
            return new UrlStreamLoader(multiFactory.build(UrlModel.class, InputStream.class));
        }
    }
}
