/*
 * Adapts android.net.Uri models to Glide's GlideUrl stream loading. It accepts only http and https
 * URIs, turns each into a GlideUrl from its string form, and passes the size and options through
 * unchanged to a GlideUrl-to-InputStream loader. The factory obtains that inner loader from
 * Glide's registry, so the actual fetch behaviour depends on what is registered there.
 */
package glide.stream;

import android.net.Uri;

import com.bumptech.glide.load.model.ModelLoader;
import com.bumptech.glide.load.model.MultiModelLoaderFactory;

import java.io.InputStream;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

import com.bumptech.glide.load.Options;

import com.bumptech.glide.load.model.ModelLoaderFactory;
import com.bumptech.glide.load.model.GlideUrl;

public class UriStreamLoader implements ModelLoader<Uri, InputStream> {
    private final ModelLoader<GlideUrl, InputStream> urlLoader;
    /**
     * Read-only set; the lookup in handles is case-sensitive, so a scheme such as "HTTP" is not
     * matched.
     */
    private static final Set<String> supportedSchemes = Collections.unmodifiableSet(
            new HashSet<String>(Arrays.asList("http", "https")));

    public UriStreamLoader(ModelLoader<GlideUrl, InputStream> urlLoader) {
        this.urlLoader = urlLoader;
    }

    @Override
    public ModelLoader.LoadData<InputStream> buildLoadData(Uri uri, int width, int height, Options options) {
        // Uses the full URI string as the URL, so the query and fragment are passed through to the
        // inner loader.
        return this.urlLoader.buildLoadData(new GlideUrl(uri.toString()), width, height, options);
    }

    @Override
    public boolean handles(Uri uri) {
        // A URI with no scheme yields null, which the set does not contain, so such URIs are
        // declined.
        return supportedSchemes.contains(uri.getScheme());
    }

    /**
     * Factory for loading {@link java.io.InputStream}s from {@link android.net.Uri}s.
     */
    public static class Factory implements ModelLoaderFactory<Uri, InputStream> {

        @Override
        public ModelLoader<Uri, InputStream> build(MultiModelLoaderFactory multiFactory) {
            // Asks the registry for whatever loader is registered for GlideUrl to InputStream, so
            // this loader picks up the registered URL loader.
            return new UriStreamLoader(multiFactory.build(GlideUrl.class, InputStream.class));
        }

        @Override
        public void teardown() {
            // Do nothing.
        }
    }
}
