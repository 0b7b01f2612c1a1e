package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * This {@code RendererNode} prohibits line breaks for the child node.
 * 
 * 
 */
public class NoLineBreakNode<T extends RendererNode> implements RendererNode {

    /**
     * Required; the constructor asserts it is non-null.
     */
    private final T child;

    /**
     * Create {@link NoLineBreakNode}.
     * 
     * @param child
     *            the child node
     */
    public NoLineBreakNode(T child) {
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
        // The text form is the child's text with nothing added.
        return this.child.asString();
    }

    @Override
    public String asValueString() {
        return asString();
    }
}
