/*
 * Leaf node that writes a single HTML line break followed by a newline, reporting alignment -1 and
 * no need for text colour.
 */
package com.sap.jvm.profiling.presentation.impl.description.renderer;

import com.sap.jvm.profiling.presentation.description.renderer.LineBreakNode;
import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;

/**
 * HTML rendering.
 */
public final class HTMLLineBreakNode extends LineBreakNode<HTMLRendererNode>
        implements HTMLRendererNode
{
    /**
     * Constructor.
     */
    public HTMLLineBreakNode()
    {
    }
    
    @Override
    public int getAlignment()
    {
        // There is no child to delegate to; HTMLTableNode treats only 0 as centred, so -1 never
        // triggers centring there.
        return -1;
    }

    @Override
    public boolean needsTextColor()
    {
        return false;
    }
    
    @Override
    public void render(final HTMLSink sink)
    {
        sink.writeHTML("<br>\n");
    }
}
