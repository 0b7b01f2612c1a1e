package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import com.sap.jvm.profiling.ui.swt.ColorCache;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.net.URI;
import java.util.HashMap;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.ImageData;
import org.eclipse.swt.widgets.Display;

/**
 * Helper class for converting some renderer to SWTRenderer-
 * Nodes. Caches objects for performance reasons.
 *
 */
public final class SWTRendererNodeConverter {

    /**
     * Single shared instance; the public static methods delegate to it, and its synchronized
     * methods serialize every access to the caches.
     */
    private static final SWTRendererNodeConverter converter = new SWTRendererNodeConverter();
    private final HashMap<URI, ImageProxy> images = new HashMap<>();
    private final HashMap<Integer, Color> colors = new HashMap<>();

    /**
     * Private constructor to force the singleton pattern
     */
    private SWTRendererNodeConverter() {
    }

    /**
     * This method should be called if the given Display has been
     * disposed. Clears all cached resources.
     */
    public static void reset() {
        converter.resetImpl();
    }

    /**
     * Disposes every cached Image before clearing the map, so their handles are released; later
     * getImage calls create fresh Images on the current Display.
     */
    private synchronized void resetImpl() {
        for(ImageProxy image : this.images.values()) {
            image.getImage().dispose();
        }
        this.images.clear();
        for(Color color : this.colors.values()) {
            color.dispose();
        }
        this.colors.clear();
    }

    /**
     * Creates and caches an Image representation of the given URI.
     * 
     * @param imageURI
     *            The URI that points to the image data.
     * @return An ImageProxy representing the given URI.
     */
    public static ImageProxy getImage(URI imageURI) {
        return converter.getImageImpl(imageURI);
    }

    /**
     * Returns the cached proxy when the URI was loaded before. Display.getCurrent() is used, so
     * this is meant for the SWT UI thread. On an IOException a 1x1 image is returned but not
     * cached, so each later call reads the URI again.
     */
    private synchronized ImageProxy getImageImpl(URI imageURI) {
        ImageProxy result = this.images.get(imageURI);
        if(result != null) {
            return result;
        }
        try {
            ImageData data = new ImageData(imageURI.toURL().openStream());
            result = new ImageProxy(new Image(Display.getCurrent(), data));
            this.images.put(imageURI, result);
        } catch (IOException e) {
            Trace.warn("Could not create image from URL " + imageURI.toString(), new Object[] { e });
            // create rect image 1x1 px as default fall back image
            result = new ImageProxy(new Image(Display.getCurrent(), 1, 1));
        }
        return result;
    }
    
    /**
     * Access to SWT Color objects to ensure better performance.
     * 
     * @param rgb The rgb value representing the needed color.
     * @return The needed SWT Color or <code>null</code> for rgb == -1.
     * 
     * @see ColorCache
     */
    public static Color getColor(int rgb) {
        return converter.getColorImpl(rgb);
    }

    private synchronized Color getColorImpl(int rgb) {
        // (int) 0xFFFFFFFF equals -1, the value meaning no color; callers get null for it.
        if(rgb == 0xFFFFFFFF) {
            return null;
        }
        return ColorCache.getColor(Display.getCurrent(), rgb);
    }
}
