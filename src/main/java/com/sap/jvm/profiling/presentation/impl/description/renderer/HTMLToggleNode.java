/*
 * Renders two alternative children as adjacent spans with ids collapsed<N> and expanded<N>, the
 * second hidden by default, so page scripts can swap which one is shown. N is drawn at
 * construction from a static atomic counter, so each instance gets a distinct id.
 */
package com.sap.jvm.profiling.presentation.impl.description.renderer;

import com.sap.jvm.profiling.presentation.description.renderer.ToggleNode;
import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;

import java.util.concurrent.atomic.AtomicInteger;

/**
 * HTML rendering.
 */
public class HTMLToggleNode extends ToggleNode<HTMLRendererNode> implements HTMLRendererNode
{
    /**
     * Starts at 0 and is read through incrementAndGet, so the first id handed out is 1.
     */
    static AtomicInteger nextToggleID = new AtomicInteger();

    /**
     * Constructor.
     */
    public HTMLToggleNode(final HTMLRendererNode collapsed, final HTMLRendererNode expanded)
    {
        super(collapsed, expanded, nextToggleID.incrementAndGet());
    }
    
    @Override
    public int getAlignment()
    {
        return -1;
    }
    
    @Override
    public boolean needsTextColor()
    {
        // True when either alternative needs text colour, since both are written to the page.
        return getCollapsed().needsTextColor() || getExpanded().needsTextColor();
    }
    
    @Override
    public void render(final HTMLSink sink)
    {
        int id = getId();
        sink.writeHTML("<span id=\"collapsed" + id + "\">");
        getCollapsed().render(sink);
        sink.writeHTML("</span>");

        sink.writeHTML("<span style=\"display:none\" id=\"expanded" + id + "\">");
        getExpanded().render(sink);
        sink.writeHTML("</span>");
    }
}
