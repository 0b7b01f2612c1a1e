package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * This {@code RendererNode} adds tool tip to the child {@code RendererNode}.
 * 
 * 
 */
public class ToolTipNode<T extends RendererNode> implements RendererNode {

    private final T child;
    /**
     * Not checked, so it may be null.
     */
    private final String toolTip;

    /**
     * Create {@link ToolTipNode}.
     * 
     * @param child
     *            the child node
     * @param toolTip
     *            the tool tip
     */
    public ToolTipNode(T child, String toolTip) {
        // Only the child is asserted; a null tool tip is accepted.
        assert child != null;
        this.child = child;
        this.toolTip = toolTip;
    }

    /**
     * Returns the child {@link RendererNode}.
     * 
     * @return {@link RendererNode}
     */
    public final T getChild() {
        return this.child;
    }

    /**
     * Returns the tool tip.
     * 
     * @return {@link String}
     */
    public final String getToolTip() {
        return this.toolTip;
    }

    @Override
    public String asString() {
        // The tool tip is not part of the text form.
        return this.child.asString();
    }

    @Override
    public String asValueString() {
        return asString();
    }
}
