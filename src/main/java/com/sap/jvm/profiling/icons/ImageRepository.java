package com.sap.jvm.profiling.icons;

import com.sap.jvm.tracing.Trace;

import java.io.InputStream;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

/**
 * This class provides a mapping between a resource key which identifies a
 * resource and the URI of the resource.
 * 
 */
public abstract class ImageRepository {

    /**
     * Keys map to the URL found by getResource; a key with no resource stores null, so the lookup
     * is simply repeated on later calls.
     */
    private static Map<String, URL> URLCache = new HashMap<String, URL>();
    /**
     * Unlike URLCache, this cache never holds null for a resolved key, because the warning image
     * is stored in its place.
     */
    private static Map<String, URI> URICache = new HashMap<String, URI>();

    /**
     * Returns the URL for the resource with given key.
     * 
     * @param key
     *            the key to identify the resource
     * @return The URL of the resource
     */
    synchronized public static URL getImageURL(final String key) {
        URL result = URLCache.get(key);
        if (result == null) {
            // Names without a leading slash resolve against this class's package, so the key is
            // looked up under the icons package's resources folder.
            result = ImageRepository.class.getResource("resources/" + key);
            URLCache.put(key, result);
        }
        return result;
    }

    /**
     * Returns the URI for the resource with given key.
     * 
     * @param key
     *            the key to identify the resource
     * @return The URI of the resource
     */
    synchronized public static URI getImageURI(final String key) {
        URI result = URICache.get(key);
        if (result == null) {
            try {
                // A missing resource makes getResource return null, so the toURI call throws
                // NullPointerException and lands in the second catch.
                result = ImageRepository.class.getResource("resources/" + key).toURI();
            } catch (URISyntaxException e) {
                // The class lock is reentrant, so calling the synchronized getImageURL from here
                // does not block.
                Trace.error("Could not convert URL to URI: %s", e, getImageURL(key).toExternalForm());
            } catch (NullPointerException e) {
                Trace.error("Could not get image for key %s", e, key);
            }
            // Missing or malformed images fall back to the warning decorator.
            if (result == null) {
                try {
                    result = ImageRepository.class.getResource("resources/decorators/warning.gif").toURI();
                } catch (URISyntaxException e) {
                }
            }
            // The fallback is cached under the original key, so later calls return it without
            // trying the key again.
            URICache.put(key, result);
        }
        return result;
    }

    /**
     * Returns the input stream for the resource with given key.
     * 
     * @param key
     *            the key to identify the resource
     * @return The input stream of the resource
     */
    public static InputStream getImageInputStream(final String key) {
        // Not synchronized and not cached; each call opens a new stream that the caller must
        // close.
        return ImageRepository.class.getResourceAsStream("resources/" + key);
    }

}
