package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * This {@code RendererNode} adds no information for the renderer. Therefore any
 * renderer will produce no output for this node.
 * 
 * 
 */
public class NopNode<T extends RendererNode> implements RendererNode {

    /**
     * Holds no child; the text form is always the empty string.
     */
    @Override
    public String asString() {
        return "";
    }

    @Override
    public String asValueString() {
        return asString();
    }
}
