/*
 * Shows a tooltip on the child by wrapping it in a span with a title attribute. Alignment and text
 * colour come from the child.
 */
package com.sap.jvm.profiling.presentation.impl.description.renderer;

import com.sap.jvm.profiling.presentation.description.renderer.ToolTipNode;
import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;

/**
 * HTML rendering.
 */
public class HTMLToolTipNode extends ToolTipNode<HTMLRendererNode> implements HTMLRendererNode
{
    /**
     * Constructor.
     */
    public HTMLToolTipNode(final HTMLRendererNode child, final String toolTip)
    {
        super(child, toolTip);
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
        final String title = getToolTip();
        // With a null or empty tooltip the child is written without any wrapper, so no empty title
        // attribute appears.
        if (title == null || title.length() == 0) {
            getChild().render(sink);
        } else {
            sink.writeHTML("<span title=\"");
            // The title goes through the sink's title-text writer, while the markup around it goes
            // through writeHTML.
            sink.writeTitleText(title);
            sink.writeHTML("\">");
            getChild().render(sink);
            sink.writeHTML("</span>");
        }
    }
}
