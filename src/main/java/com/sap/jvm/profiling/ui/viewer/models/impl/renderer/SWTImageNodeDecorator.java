package com.sap.jvm.profiling.ui.viewer.models.impl.renderer;

import org.eclipse.swt.graphics.Rectangle;

/**
 * Adds drawing and size changes to an image node. The parent width and height are always the
 * image's own pixel size, and imgBounds is where the image was drawn.
 */
public interface SWTImageNodeDecorator
{
    /**
     * Method for the actual decoration using the GC
     */
    void decorate(VirtualGC gc, int x, int y, int maxWidth, int maxHeight, Rectangle imgBounds);

    /**
     * Method to query the decorator for height information
     */
    int getHeight(VirtualGC gc, int parentHeight);

    /**
     * Method to query the decorator for width information
     */
    int getWidth(VirtualGC gc, int parentWidth);
}
