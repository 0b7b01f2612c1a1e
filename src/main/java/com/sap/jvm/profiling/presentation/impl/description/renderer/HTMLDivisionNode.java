/*
 * Wraps the child in a div with a fresh id division<N> taken from the sink, making that id the
 * sink's current division id while the child renders and restoring the previous one afterwards.
 */
package com.sap.jvm.profiling.presentation.impl.description.renderer;

import com.sap.jvm.profiling.presentation.description.renderer.DivisionNode;
import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;

/**
 * HTML rendering.
 */
public final class HTMLDivisionNode extends DivisionNode<HTMLRendererNode>
        implements HTMLRendererNode
{
    /**
     * Constructor.
     */
    public HTMLDivisionNode(final HTMLRendererNode child)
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
        // Saving and restoring the old id lets divisions nest: once an inner division closes, the
        // enclosing one is current again for the rest of its content.
        final int oldId = sink.getDivId();
        final int newId = sink.getNewDivId();
        sink.setDivId(newId);

        sink.writeHTML("<div id=\"division" + newId + "\">");
        getChild().render(sink);
        sink.writeHTML("</div>\n");
        sink.setDivId(oldId);
    }
}
