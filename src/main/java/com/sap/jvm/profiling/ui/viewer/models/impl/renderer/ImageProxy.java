/*
 * Caches the bounds of a possibly null SWT Image in the constructor so getWidth and getHeight
 * never touch the image again; the proxy never disposes the image.
 */
package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import org.eclipse.swt.graphics.Image;
import org.eclipse.swt.graphics.Rectangle;

/**
 * An <code>ImageProxy</code> holds an {@link Image} together with its size,
 * which is read once and cached for later reuse. The image may be
 * <code>null</code> (e.g. an icon that could not be loaded); its size is 0 then.
 */
public final class ImageProxy {

    private final Image image;
    private final int width;
    private final int height;

    /**
     * Creates a new image proxy for the given {@link Image}.
     *
     * @param image The image that should be proxied, may be <code>null</code>.
     */
    public ImageProxy(Image image) {
        this.image = image;
        if (image != null) {
            // Bounds are read only here, so a later change or disposal of the image does not
            // change the stored size.
            Rectangle bounds = image.getBounds();
            width = bounds.width;
            height = bounds.height;
        } else {
            width = 0;
            height = 0;
        }
    }

    public Image getImage() {
        return image;
    }

    public int getWidth() {
        return width;
    }

    public int getHeight() {
        return height;
    }
}
