/*
 * Wraps the child in a p element followed by a newline, with alignment fixed at -1 and the
 * text-colour need taken from the child.
 */
package com.sap.jvm.profiling.presentation.impl.description.renderer;

import com.sap.jvm.profiling.presentation.description.renderer.ParagraphNode;
import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;

/**
 * HTML rendering.
 */
public class HTMLParagraphNode extends ParagraphNode<HTMLRendererNode>
        implements HTMLRendererNode
{
    /**
     * Constructor.
     */
    public HTMLParagraphNode(final HTMLRendererNode child)
    {
        super(child);
    }
    
    @Override
    public int getAlignment()
    {
        // The child's alignment is not passed through, so an enclosing node sees the paragraph as
        // unaligned even when the child reports 0.
        return -1;
    }

    @Override
    public boolean needsTextColor()
    {
        return getChild().needsTextColor();
    }
    
    @Override
    public void render(final HTMLSink sink)
    {
        sink.writeHTML("<p>");
        getChild().render(sink);
        sink.writeHTML("</p>\n");
    }    
}
