/*
 * Pairs a child renderer node with a target URI for a renderer to turn into a link, while the text
 * forms give only the child's text and never the target.
 */
package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.viewer.renderer.RendererNode;

import java.net.URI;

/**
 * This {@code RendererNode} links the child {@code RendererNode} to a target
 * URI.
 * 
 * 
 */
public class HyperLinkNode<T extends RendererNode> implements RendererNode {

    private final T child;
    private final URI target;

    public HyperLinkNode(T child, URI target) {
        assert child != null;
        this.child = child;
        // Unlike child, target is not asserted, so it may be null.
        this.target = target;
    }

    public final T getChild() {
        return this.child;
    }

    public final URI getTarget() {
        return this.target;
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
