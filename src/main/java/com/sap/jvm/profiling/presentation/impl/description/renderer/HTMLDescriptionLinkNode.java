/*
 * Renders its child inside an anchor whose href is the link string given to the constructor, while
 * the resource name and section go only to the superclass. Alignment and the text-colour need come
 * from the child.
 */
package com.sap.jvm.profiling.presentation.impl.description.renderer;

import com.sap.jvm.profiling.presentation.description.renderer.DescriptionLinkNode;
import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;
import com.sap.jvm.profiling.resource.ResourceName;

/**
 * HTML rendering.
 */
public final class HTMLDescriptionLinkNode extends DescriptionLinkNode<HTMLRendererNode>
        implements HTMLRendererNode
{
    /**
     * Inserted verbatim between double quotes in the href attribute, so the caller must supply a
     * string that is already valid in that position.
     */
    private final String link;
    
    /**
     * Constructor.
     */
    public HTMLDescriptionLinkNode(final ResourceName resourceName, final String section,
            final HTMLRendererNode child,
            final String link)
    {
        super(resourceName, section, child);
        this.link = link;
    }
    
    @Override
    public int getAlignment()
    {
        return getChild().getAlignment();
    }

    @Override
    public boolean needsTextColor()
    {
        return getChild().needsTextColor();
    }
    
    @Override
    public void render(final HTMLSink sink)
    {
        sink.writeHTML("<a href=\"" + link + "\">");
        getChild().render(sink);
        sink.writeHTML("</a>");
    }
}
