package com.sap.jvm.profiling.presentation.description.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * This {@code RendererNode} links the child {@code RendererNode} to a resource.
 * 
 * 
 */
public class DescriptionLinkNode<T extends RendererNode> implements RendererNode {

    private final T child;
    private final ResourceName name;
    private final String kind;

    /**
     * Create {@link DescriptionLinkNode}.
     * 
     * @param name
     *            the {@link ResourceName}
     * @param kind
     *            the kind of the link
     * @param child
     *            the child node
     */
    public DescriptionLinkNode(ResourceName name, String kind, T child) {
        // Only the child is checked; name and kind may be null and are shown as given.
        assert child != null;
        this.name = name;
        this.kind = kind;
        this.child = child;
    }

    public final ResourceName getName() {
        return name;
    }

    public final String getKind() {
        return kind;
    }

    public final T getChild() {
        return this.child;
    }

    /**
     * Unlike the other wrappers, this does not return the child's text but a localized description
     * of the link.
     */
    @Override
    public String asString() {
        // The child object itself is passed as the third argument, not its asString() result.
        return I18n.___2("link to resource '{0}' for kind '{1}' with child {2}", this.name, this.kind, this.child);
    }

    @Override
    public String asValueString() {
        return asString();
    }

}
