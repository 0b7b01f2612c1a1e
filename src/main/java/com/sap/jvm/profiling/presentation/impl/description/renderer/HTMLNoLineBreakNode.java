/*
 * Wraps the child in nobr tags so its content stays on one line, then writes a newline. Alignment
 * is fixed at -1, while the text-colour need comes from the child.
 */
package com.sap.jvm.profiling.presentation.impl.description.renderer;

import com.sap.jvm.profiling.presentation.description.renderer.NoLineBreakNode;
import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;

/**
 * HTML rendering.
 */
public class HTMLNoLineBreakNode extends NoLineBreakNode<HTMLRendererNode>
        implements HTMLRendererNode
{
    /**
     * Constructor.
     */
    public HTMLNoLineBreakNode(final HTMLRendererNode child)
    {
        super(child);
    }
    
    @Override
    public int getAlignment()
    {
        // The child's alignment is deliberately not forwarded, unlike inline wrappers such as
        // HTMLToolTipNode.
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
        sink.writeHTML("<nobr>");
        getChild().render(sink);
        sink.writeHTML("</nobr>\n");
    }
}
