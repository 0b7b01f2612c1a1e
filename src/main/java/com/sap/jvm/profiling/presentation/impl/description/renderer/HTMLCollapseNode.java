/*
 * Wraps a child node in an HTML anchor whose click handler shows the element with id collapsed<N>
 * and hides the one with id expanded<N>, where N is the sink's current toggle id. Alignment and
 * the text-colour need are taken straight from the child.
 */
package com.sap.jvm.profiling.presentation.impl.description.renderer;

import com.sap.jvm.profiling.presentation.description.renderer.CollapseNode;
import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;

/**
 * HTML rendering.
 */
public final class HTMLCollapseNode extends CollapseNode<HTMLRendererNode> implements HTMLRendererNode
{
    /**
     * Constructor.
     */
    public HTMLCollapseNode(final HTMLRendererNode child)
    {
        super(child);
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
        // The handler only works if the page holds elements with these ids, such as the spans
        // HTMLToggleNode writes; returning false keeps the empty href from reloading the page.
        final int id = sink.getToggleId();
        sink.writeHTML("<a href=\"\" onclick=\"document.getElementById('collapsed"
                + id + "').style.display = 'inline';" + "document.getElementById('expanded" + id
                + "').style.display = 'none';" + "return false;\">");
        getChild().render(sink);
        sink.writeHTML("</a>");
    }
}
