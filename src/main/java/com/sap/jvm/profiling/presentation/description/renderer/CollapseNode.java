package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * This {@code RendererNode} ends the rendering for a toggle widget.
 * 
 * 
 */
public class CollapseNode<T extends RendererNode> implements RendererNode {

    /**
     * Required; the constructor asserts it is non-null.
     */
    private final T child;

    /**
     * Create {@link CollapseNode}.
     * 
     * @param child
     *            the child node
     */
    public CollapseNode(T child) {
        // Only enforced when assertions are enabled; otherwise a null child fails later in
        // asString.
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
        // Adds nothing of its own to the text form.
        return this.child.asString();
    }

    @Override
    public String asValueString() {
        return asString();
    }
}
