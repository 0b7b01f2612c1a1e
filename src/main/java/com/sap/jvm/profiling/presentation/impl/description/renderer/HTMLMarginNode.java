/*
 * Applies a margin to the child's output by pushing it onto the sink before the child renders and
 * popping it afterwards. Alignment and text colour come from the child.
 */
package com.sap.jvm.profiling.presentation.impl.description.renderer;

import com.sap.jvm.profiling.presentation.description.renderer.Margin;
import com.sap.jvm.profiling.presentation.description.renderer.MarginNode;
import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;

/**
 * HTML rendering.
 */
public final class HTMLMarginNode extends MarginNode<HTMLRendererNode>
        implements HTMLRendererNode
{
    /**
     * Constructor.
     */
    public HTMLMarginNode(
            final HTMLRendererNode child, final Margin margin)
    {
        super(child, margin);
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
        // Push and pop must stay paired around the child so that margins nest and this margin does
        // not carry over to content rendered after this node.
        sink.pushMargin(getMargin());
        getChild().render(sink);
        sink.pop();
    }
}
