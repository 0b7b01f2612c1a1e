package com.sap.jvm.profiling.presentation.impl.typed.html.renderer;

import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.viewer.renderer.ImageNode;

import java.net.URI;

/**
* The renderer tree node for images with an HTML sink.
*/
public final class HTMLImageNode extends ImageNode implements HTMLRendererNode {

    /**
     * Creates the node with the wrapped image and a string for accessible names in GUIs.
     * 
     * @param image the URI of the image to display.
     * @param accessableString the accessible string.
     */
    public HTMLImageNode(URI image, String accessableString) {
        super(image, accessableString);
    }

    /**
     * {@inheritDoc HTMLRendererNode#render()}
     */
    @Override
    public void render(HTMLSink sink) {
        // The image is written by its URI, with the accessible string as the alternative text.
        sink.writeImage(getImage(), getAccessibleString());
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
        // An image writes no text, so no text color is needed.
        return false;
    }

}
