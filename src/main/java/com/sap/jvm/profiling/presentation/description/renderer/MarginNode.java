package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * This {@code RendererNode} adds margins to the child {@code RendererNode}.
 * 
 * 
 */
public class MarginNode<T extends RendererNode> implements RendererNode {

    /**
     * Required; the constructor asserts it is non-null.
     */
    private final T child;
    private final Margin margin;

    /**
     * Create {@link MarginNode}.
     * 
     * @param child
     *            the child node
     * @param margin
     *            the margin
     */
    public MarginNode(T child, Margin margin) {
        // Both checks run only with assertions enabled.
        assert child != null;
        assert margin != null;
        this.child = child;
        this.margin = margin;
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
        // The margin does not appear in the text form, only the child's text does.
        return this.child.asString();
    }

    /**
     * Returns the {@link Margin}.
     * 
     * @return {@link Margin}
     */
    public Margin getMargin() {
        return this.margin;
    }

    @Override
    public String asValueString() {
        return asString();
    }
}
