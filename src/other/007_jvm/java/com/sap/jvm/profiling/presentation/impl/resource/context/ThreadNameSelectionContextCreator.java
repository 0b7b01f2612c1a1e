/*
 * Describes a thread-name filter by converting its names with Utils.toString, after which Utils
 * formats them for the label, tooltip and description. Plain, blocked and blocking name filters
 * are all handled through their common base AbstractFilterByThreadName. The constructor makes one
 * text node wrapped by the theme under TAG. createRendererNode overwrites that node and returns
 * the same root each time, so earlier results show the latest text.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.AbstractFilterByThreadName;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Creates context for selected threads names described by
 * {@link ThreadElements.FilterByThreadName},
 * {@link ThreadElements.FilterByBlockingThreadName} and
 * {@link ThreadElements.FilterByBlockedThreadName}
 *
 */
public final class ThreadNameSelectionContextCreator
    implements ElementContextCreator
{
    private static final String TAG = "context.selectedThreadNames";
    private static final int MAX_RENDER_NAMES = 3;
    private static final int MAX_NAME_LENGTH = 17;
    private static final int MAX_TOOL_TIP_NAMES = 20;
    private TextNode nameNode;
    private RendererNode root;

    public ThreadNameSelectionContextCreator(ModelViewer viewer,
                                                   RendererTheme theme)
    {
        nameNode = viewer.newTextNode();
        root = theme.decorate(TAG, viewer, nameNode);
    }

    public RendererNode createRendererNode(ResourceNameElement element)
    {
        AbstractFilterByThreadName impl =  (AbstractFilterByThreadName)
            element;
        // The names pass through Utils.toString with an empty string as its second argument before
        // getRenderText applies MAX_RENDER_NAMES and MAX_NAME_LENGTH.
        nameNode.setText(Utils.getRenderText(Utils.toString(impl.getNames(), ""), 
                MAX_RENDER_NAMES, MAX_NAME_LENGTH));
        return root;
    }

    public String createToolTip(ResourceNameElement element)
    {
        AbstractFilterByThreadName impl =  (AbstractFilterByThreadName)
            element;
        // The tooltip uses the same conversion with the larger MAX_TOOL_TIP_NAMES count and no
        // per-name length argument.
        return Utils.getToolTipText(Utils.toString(impl.getNames(), ""), 
                MAX_TOOL_TIP_NAMES);
    }

    public Class[] getSupportedElements()
    {
        return new Class[]
        { ThreadElements.FilterByThreadName.class,
                ThreadElements.FilterByBlockedThreadName.class,
                ThreadElements.FilterByBlockingThreadName.class };
    }

    public String createContextDescription(ResourceNameElement element)
    {
        AbstractFilterByThreadName impl =  (AbstractFilterByThreadName)
            element;
        // Produces the same text as the label, but the shared node is not modified.
        return Utils.getRenderText(Utils.toString(impl.getNames(), ""), 
                MAX_RENDER_NAMES, MAX_NAME_LENGTH);
    }
}
