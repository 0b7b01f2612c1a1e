package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * This {@code RendererNode} adds line breaks for indentation.
 * 
 * 
 */
public class LineBreakNode<T extends RendererNode> implements RendererNode {

    /**
     * No child is held, so the text form is always empty; only the node type signals the break.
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
