/*
 * Describes a socket-connection filter by formatting each connection as local address and port, an
 * arrow, remote address and port, and its protocol. Utils then formats that list for the label,
 * the tooltip and the description. The constructor makes one text node wrapped by the theme under
 * TAG. createRendererNode rewrites it and returns the same root on every call. Connections come
 * straight from the FilterBySocketConnection element, to which each method casts.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterBySocketConnection;
import com.sap.jvm.profiling.snapshot.net.NetworkConnection;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Creates context for selected socket connections described by
 * {@link FilterBySocketConnection}
 *
 */
public final class SocketConnectionSelectionContextCreator
    implements ElementContextCreator
{
    private static final String TAG = "context.selectedSocketConnections";
    private static final int MAX_RENDER_NAMES = 3;
    /**
     * Length limit passed to Utils.getRenderText for the label and description; the tooltip takes
     * only MAX_TOOL_TIP_NAMES.
     */
    private static final int MAX_NAME_LENGTH = 20;
    private static final int MAX_TOOL_TIP_NAMES = 20;
    /**
     * Shared node whose text each createRendererNode call replaces.
     */
    private TextNode nameNode;
    private RendererNode root;

    public SocketConnectionSelectionContextCreator(ModelViewer viewer,
                                                   RendererTheme theme)
    {
        nameNode = viewer.newTextNode();
        root = theme.decorate(TAG, viewer, nameNode);
    }

    public RendererNode createRendererNode(ResourceNameElement element)
    {
        FilterBySocketConnection impl = (FilterBySocketConnection) element;
        nameNode.setText(Utils.getRenderText
            (toString(impl.getConnections()),
             MAX_RENDER_NAMES, MAX_NAME_LENGTH));
        return root;
    }

    public String createToolTip(ResourceNameElement element)
    {
        FilterBySocketConnection impl = (FilterBySocketConnection) element;
        return Utils.getToolTipText
            (toString(impl.getConnections()), MAX_TOOL_TIP_NAMES);
    }

    public Class[] getSupportedElements()
    {
        return new Class[]
        { FilterBySocketConnection.class };
    }

    public String createContextDescription(ResourceNameElement element)
    {
        FilterBySocketConnection impl = (FilterBySocketConnection) element;
        return Utils.getRenderText
            (toString(impl.getConnections()),
             MAX_RENDER_NAMES, MAX_NAME_LENGTH);
    }

    /**
     * One string per connection in array order; an empty array yields an empty result.
     */
    private static String[] toString(NetworkConnection[] connections)
    {
        String[] result = new String[connections.length];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = connections[i].getLocalAddress()
                + ":"
                + (int) connections[i].getLocalPort()
                + "=>"
                + connections[i].getRemoteAddress()
                + ":"
                + (int) connections[i].getRemotePort()
                + (connections[i].isStreamSocket() ? " [tcp]" : " [udp]");
        }
        return result;
    }
}
