package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * This {@code RendererNode} adds style to the child {@code RendererNode}.
 * 
 * 
 */
public class StyleNode<T extends RendererNode> implements RendererNode {

    private final T child;
    /**
     * Not checked in the constructor, so it may be null.
     */
    private final RendererStyle style;

    /**
     * Create {@link StyleNode}.
     * 
     * @param child
     *            the child node
     * @param style
     *            the style
     */
    public StyleNode(T child, RendererStyle style) {
        // Only the child is asserted; a null style is accepted.
        assert child != null;
        this.child = child;
        this.style = style;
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
        // Styling is dropped from the text form; only the child's text remains.
        return this.child.asString();
    }

    /**
     * Returns the {@link RendererStyle}.
     * 
     * @return {@link RendererStyle}
     */
    public RendererStyle getStyle() {
        // May return null when the node was built without a style.
        return this.style;
    }

    @Override
    public String asValueString() {
        return asString();
    }
}
