/*
 * Renders the child as a link whose click handler calls a page-defined function named collapse
 * once per toggle node, passing the pair collapsed<N> and expanded<N> for that node's id. The same
 * ids are also listed in collapsed_ids and expand_ids attributes on the anchor, each entry ended
 * by a semicolon.
 */
package com.sap.jvm.profiling.presentation.impl.description.renderer;

import com.sap.jvm.profiling.presentation.description.renderer.ExpandNode;
import com.sap.jvm.profiling.presentation.description.renderer.ToggleNode;
import com.sap.jvm.profiling.presentation.impl.html.HTMLSink;
import com.sap.jvm.profiling.presentation.impl.typed.html.renderer.HTMLRendererNode;

/**
 * HTML rendering.
 */
public final class HTMLExpandNode extends ExpandNode<HTMLRendererNode>
        implements HTMLRendererNode
{
    /**
     * Constructor.
     */
    public HTMLExpandNode(final HTMLRendererNode child, final HTMLToggleNode[] nodes)
    {
        super(child, nodes);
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
        // Example: for ids 3 and 7 the handler is collapse('collapsed3',
        // 'expanded3');collapse('collapsed7', 'expanded7');return false; and expand_ids is
        // "expanded3;expanded7;". With no toggle nodes the handler is only return false and both
        // attributes are empty.
        ToggleNode[] nodes = getToggleNodes();
        StringBuilder sb = new StringBuilder();
        StringBuilder collapsedIDs = new StringBuilder(" collapsed_ids=\"");
        StringBuilder expandIDs = new StringBuilder(" expand_ids=\"");
        for (ToggleNode node : nodes) {
            int id = node.getId();
            sb.append("collapse('collapsed");
            sb.append(id);
            sb.append("', 'expanded");
            sb.append(id);
            sb.append("');");
            expandIDs.append("expanded");
            expandIDs.append(id);
            expandIDs.append(';');
            collapsedIDs.append("collapsed");
            collapsedIDs.append(id);
            collapsedIDs.append(';');
        }
        collapsedIDs.append("\"");
        expandIDs.append("\"");

        sink.writeHTML("<a href=\"\" onclick=\"" + sb.toString() + "return false;\" "
                + collapsedIDs + expandIDs + ">");
        getChild().render(sink);
        sink.writeHTML("</a>");
    }
}
