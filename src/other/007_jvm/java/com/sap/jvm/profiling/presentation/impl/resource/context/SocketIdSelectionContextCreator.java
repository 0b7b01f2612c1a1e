/*
 * Describes a socket-id filter by pairing each display id with its file descriptor, as in "4 (FD
 * 12)", and passing the list to Utils for the label, tooltip and description. Unlike the lock and
 * connection creators, it trims the list to the display limit before formatting. The label and
 * description receive at most three entries and the tooltip at most twenty. The label lives in one
 * shared text node created in the constructor; createRendererNode overwrites it and returns the
 * same root each time.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterBySocketId;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Creates context for selected socket ids described by
 * {@link FilterBySocketId}
 *
 */
public final class SocketIdSelectionContextCreator
    implements ElementContextCreator
{
    private static final String TAG = "context.selectedSocketIds";
    private static final int MAX_RENDER_NAMES = 3;
    private static final int MAX_NAME_LENGTH = 20;
    private static final int MAX_TOOL_TIP_NAMES = 20;
    private TextNode idNode;
    private RendererNode root;

    public SocketIdSelectionContextCreator(ModelViewer viewer,
                                                   RendererTheme theme)
    {
        idNode = viewer.newTextNode();
        root = theme.decorate(TAG, viewer, idNode);
    }

    public RendererNode createRendererNode(ResourceNameElement element)
    {
        FilterBySocketId impl = (FilterBySocketId) element;
        String[] idStrings = toString(impl, MAX_RENDER_NAMES);
        idNode.setText(Utils.getRenderText(idStrings, MAX_RENDER_NAMES,
                MAX_NAME_LENGTH));
        return root;
    }

    public String createToolTip(ResourceNameElement element)
    {
        FilterBySocketId impl = (FilterBySocketId) element;
        String[] idStrings = toString(impl, MAX_TOOL_TIP_NAMES);
        return Utils.getToolTipText
            (idStrings, MAX_TOOL_TIP_NAMES);
    }

    public Class[] getSupportedElements()
    {
        return new Class[]
        { FilterBySocketId.class };
    }

    /**
     * The count comes from fds, capped by max: fds of length 5 with max 3 gives three strings.
     * dispIds is read at the same indexes, so it must hold at least that many entries.
     */
    private String[] toString(FilterBySocketId filter, int max)
    {
        long[] dispIds = filter.getDisplayIds();
        long[] fds = filter.getFds();
        int size = Math.min(fds.length, max);
        String[] idStrings = new String[size];
        for (int i = 0; i < size; i++)
        {
            idStrings[i] = dispIds[i] + " (FD " + fds[i] + ")";
        }
        return idStrings;
    }

    /**
     * Produces the same text as the label, built without touching the shared node.
     */
    public String createContextDescription(ResourceNameElement element)
    {
        FilterBySocketId impl = (FilterBySocketId) element;
        String[] idStrings = toString(impl, MAX_RENDER_NAMES);
        return Utils.getRenderText(idStrings,
                MAX_RENDER_NAMES, MAX_NAME_LENGTH);
    }
}
