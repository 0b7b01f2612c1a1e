/*
 * Renders the child inside an anchor pointing at the node's URI target, with alignment and the
 * text-colour need passed through from the child.
 */
package com.sap.jvm.profiling.presentation.impl.description.renderer;

import com.sap.jvm.profiling.presentation.description.renderer.HyperLinkNode;
import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;

import java.net.URI;

/**
 * HTML rendering.
 */
public final class HTMLHyperLinkNode extends HyperLinkNode<HTMLRendererNode>
        implements HTMLRendererNode
{
    /**
     * Constructor.
     */
    public HTMLHyperLinkNode(final HTMLRendererNode child, final URI link)
    {
        super(child, link);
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
        // A null target, or one whose string form is empty, becomes javascript:; so the anchor
        // stays clickable but goes nowhere, instead of pointing at the current page as an empty
        // href would.
        String target;
        {
            final URI uri = getTarget();
            target = (uri == null) ? null : uri.toString();
            if (target == null || target.length() == 0) {
                target = "javascript:;"; // do-nothing link
            }
        }
        sink.writeHTML("<a href=\"" + target + "\">");
        getChild().render(sink);
        sink.writeHTML("</a>");
    }
}
