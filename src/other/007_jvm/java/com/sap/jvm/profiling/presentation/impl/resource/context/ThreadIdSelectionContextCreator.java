/*
 * Describes a thread-id filter by pairing each thread's name with its id, and Utils formats that
 * list for the label, tooltip and description. It serves plain, blocked and blocking thread-id
 * filters through their common base AbstractFilterByThreadId, which supplies parallel id and name
 * arrays. The constructor builds one text node wrapped by the theme under TAG. createRendererNode
 * rewrites it and returns the same root on every call.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.AbstractFilterByThreadId;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Creates context for selected threads ids described by
 * {@link ThreadElements.FilterByThreadId},
 * {@link ThreadElements.FilterByBlockingThreadId} and
 * {@link ThreadElements.FilterByBlockedThreadId}
 *
 */
public final class ThreadIdSelectionContextCreator
    implements ElementContextCreator
{
    private static final String TAG = "context.selectedThreadIds";
    private static final int MAX_RENDER_IDS = 3;
    private static final int MAX_ID_LENGTH = 17;
    private static final int MAX_TOOL_TIP_IDS = 20;
    private TextNode idNode;
    private RendererNode root;

    public ThreadIdSelectionContextCreator(ModelViewer viewer,
                                              RendererTheme theme)
    {
        idNode = viewer.newTextNode();
        root = theme.decorate(TAG, viewer, idNode);
    }

    public RendererNode createRendererNode(ResourceNameElement element)
    {
        AbstractFilterByThreadId impl = (AbstractFilterByThreadId) element;
        idNode.setText(Utils.getRenderText(toString(impl.getIds(), impl
                .getNames()), MAX_RENDER_IDS, MAX_ID_LENGTH));
        return root;
    }

    public String createToolTip(ResourceNameElement element)
    {
        AbstractFilterByThreadId impl = (AbstractFilterByThreadId) element;
        return Utils.getToolTipText
            (toString(impl.getIds(), impl.getNames()), MAX_TOOL_TIP_IDS);
    }

    /**
     * All three classes are handled through the AbstractFilterByThreadId cast in each method.
     */
    public Class[] getSupportedElements()
    {
        return new Class[]
        { ThreadElements.FilterByThreadId.class,
                ThreadElements.FilterByBlockedThreadId.class,
                ThreadElements.FilterByBlockingThreadId.class };
    }

    /**
     * Builds "name[id]" per entry: name main with id 1 gives "main[1]". The length follows ids, so
     * names must be at least as long and hold no null at any used index, or toString throws.
     */
    private static String[] toString(long[] ids, UTF8String[] names)
    {
        String[] result = new String[ids.length];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = names[i].toString() + "[" + ids[i] + "]";
        }
        return result;
    }

    /**
     * Produces the same text as the label, without writing to the shared node.
     */
    public String createContextDescription(ResourceNameElement element)
    {
        AbstractFilterByThreadId impl = (AbstractFilterByThreadId) element;
        return Utils.getRenderText(toString(impl.getIds(),
                impl.getNames()), MAX_RENDER_IDS, MAX_ID_LENGTH);
    }
}
