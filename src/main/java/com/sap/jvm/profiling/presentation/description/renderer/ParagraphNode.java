package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * This {@code RendererNode} places the child {@code RendererNode} in a
 * paragraph.
 * 
 * 
 */
public class ParagraphNode<T extends RendererNode> implements RendererNode {

    /**
     * Required; the constructor asserts it is non-null.
     */
    private final T child;

    /**
     * Create {@link ParagraphNode}.
     * 
     * @param child
     *            the child node
     */
    public ParagraphNode(T child) {
        // Only enforced when assertions are enabled.
        assert child != null;
        this.child = child;
    }

    /**
     * Returns the child {@link RendererNode}.
     * 
     * @return {@link RendererNode}
     */
    public final T getChild() {
        return this.child;
    }

    @Override
    public String asString() {
        return this.child.asString();
    }

    @Override
    public String asValueString() {
        return asString();
    }

}
