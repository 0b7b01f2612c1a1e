package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.viewer.renderer.OverlayImageNode;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;
import java.net.URI;

/**
 * The renderer tree node for overlay images with an HTML sink.
 *
 */
public final class HTMLOverlayImageNode extends OverlayImageNode implements HTMLRendererNode {

    /**
     * Creates the overlay image node with the URIs of several images and their indices defining the drawing order.
     *
     * @param images
     *            the URIs of the images.
     * @param indices
     *            the indices defining the drawing order.
     * @param accessibleString
     *            the accessible string.
     */
    public HTMLOverlayImageNode(URI[] images, int[] indices, String accessibleString) {
        // The indices and the image URIs go to the base class unchanged.
        super(images, indices, accessibleString);
    }

    /**
     * {@inheritDoc HTMLRendererNode#render()}
     */
    @Override
    public void render(HTMLSink sink) {
        try {
            // The indices give the drawing order of the images, and the accessible string is the
            // alternative text.
            sink.writeOverlayImage(getImages(), getIndices(), getAccessibleString());
        } catch (IOException e) {
            // A read failure is traced and not rethrown, so the rest of the page still renders.
            Trace.error("Could not read all images", e);
        }
    }

    /**
     * No defined alignment.
     *
     * {@inheritDoc HTMLRendererNode#getAlignment()}
     */
    @Override
    public int getAlignment() {
        // -1 means no alignment.
        return -1;
    }

    /**
     * {@inheritDoc HTMLRendererNode#needsTextColor()}
     */
    @Override
    public boolean needsTextColor() {
        // An overlay image writes no text, so no text color is needed.
        return false;
    }

}
