/*
 * Describes a stack of images given as URIs, together with an index array and an optional
 * accessible description. It contributes no text, because asString and asValueString both return
 * the empty string. Of its fields, only the index array can be replaced after construction.
 */
package com.sap.jvm.profiling.viewer.renderer;

import java.net.URI;

public class OverlayImageNode implements RendererNode {
    private final URI[] images;
    private int[] indices;
    private final String accessibleString;
    
    public OverlayImageNode(URI[] images, int[] indices,
            String accessibleString) {
        this.images = images;
        this.indices = indices;
        this.accessibleString = accessibleString;
    }
    
    public URI[] getImages() {
        return images;
    }
    
    public int[] getIndices() {
        return indices;
    }

    public void setIndices(final int[] newIndices) {
        indices = newIndices;
    }

    /**
     * @return a Accessible string, which can be set to null
     */
    public String getAccessibleString() {
        return accessibleString;
    }
    
    public String asString() {
        return "";
    }

    public String asValueString() {
        return asString();
    }

}
