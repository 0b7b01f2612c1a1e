package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * This {@code RendererNode} divides the child {@code RendererNode} from
 * neighboring nodes.
 * 
 * 
 */
public class DivisionNode<T extends RendererNode> implements RendererNode {

    /**
     * Required; the constructor asserts it is non-null.
     */
    private final T child;

    /**
     * Create {@link DivisionNode}.
     * 
     * @param child
     *            the child node
     */
    public DivisionNode(T child) {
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
        // The division has no text of its own, so the child's text is returned unchanged.
        return this.child.asString();
    }

    @Override
    public String asValueString() {
        return asString();
    }

}
