package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * This {@code RendererNode} renders an enclosing toggle widget.
 * 
 * 
 */
public class ExpandNode<T extends RendererNode> implements RendererNode {

    private final T child;
    /**
     * Stored by reference, so later changes to the caller's array are visible here.
     */
    private final ToggleNode[] toggleNodes;

    /**
     * Create {@link ExpandNode}.
     * 
     * @param child
     *            the child node
     * @param toggleNodes
     *            the toggle nodes to expand
     */
    public ExpandNode(T child, ToggleNode[] toggleNodes) {
        // Both asserts run only with assertions enabled; an empty toggle array passes them.
        assert child != null;
        assert toggleNodes != null;
        this.child = child;
        this.toggleNodes = toggleNodes;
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
        // The text form ignores the toggle nodes and shows only the child.
        return this.child.asString();
    }

    /**
     * Returns the internal array, not a copy.
     */
    public ToggleNode[] getToggleNodes() {
        return this.toggleNodes;
    }

    @Override
    public String asValueString() {
        return asString();
    }
}
