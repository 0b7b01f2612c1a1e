package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * This {@code RendererNode} renders a toggle widget.
 * 
 * 
 */
public class ToggleNode<T extends RendererNode> implements RendererNode {

    /**
     * Both states are required; the constructor asserts they are non-null.
     */
    private final T collapsed;
    private final T expanded;
    /**
     * The toggle's id; ExpandNode refers to toggles by ToggleNode reference, not by this id.
     */
    private final int id;

    /**
     * Create {@link ToggleNode}.
     * 
     * @param collapsed
     *            description in collapsed state
     * @param expanded
     *            description in expanded state
     * @param id
     *            the id of the toggle
     */
    public ToggleNode(T collapsed, T expanded, int id) {
        // Both asserts run only with assertions enabled.
        assert collapsed != null;
        assert expanded != null;
        this.collapsed = collapsed;
        this.expanded = expanded;
        this.id = id;
    }

    /**
     * Returns the collapsed {@link RendererNode}.
     * 
     * @return {@link RendererNode}
     */
    public final T getCollapsed() {
        return this.collapsed;
    }

    /**
     * Returns the expanded {@link RendererNode}.
     * 
     * @return {@link RendererNode}
     */
    public final T getExpanded() {
        return this.expanded;
    }

    /**
     * The text form always shows the expanded state, so the collapsed content never appears in it.
     */
    @Override
    public String asString() {
        return this.expanded.asString();
    }

    public int getId() {
        return this.id;
    }

    @Override
    public String asValueString() {
        return asString();
    }
}
