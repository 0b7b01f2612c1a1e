/*
 * Turns a reentrant-lock filter element into text for a context label, a tooltip and a
 * description. Each selected lock becomes its object id in decimal, and Utils formats that list
 * with the count and length limits below. The constructor builds one text node and has the theme
 * wrap it under TAG. createRendererNode only rewrites that node's text and hands back the same
 * root, so every node returned earlier shows the latest text. Each method casts its element to
 * FilterByReentrantLock, the one type getSupportedElements lists, and any other element fails the
 * cast.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByReentrantLock;
import com.sap.jvm.profiling.snapshot.sync.ReentrantLockObject;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Creates context for selected reentrant locks
 *
 */
public final class ReentrantLockSelectionContextCreator
    implements ElementContextCreator
{
    private static final String TAG = "context.selectedReentrantLocks";
    /**
     * Limits handed to Utils: the label and the description use the first two, and the tooltip
     * uses the third.
     */
    private static final int MAX_RENDER_NAMES = 3;
    private static final int MAX_NAME_LENGTH = 17;
    private static final int MAX_TOOL_TIP_NAMES = 20;
    /**
     * Shared by every createRendererNode call; its text is overwritten each time, and root wraps
     * it.
     */
    private TextNode nameNode;
    private RendererNode root;

    public ReentrantLockSelectionContextCreator(ModelViewer viewer,
                                                RendererTheme theme)
    {
        nameNode = viewer.newTextNode();
        root = theme.decorate(TAG, viewer, nameNode);
    }

    public RendererNode createRendererNode(ResourceNameElement element)
    {
        FilterByReentrantLock impl = (FilterByReentrantLock) element;
        nameNode.setText(Utils.getRenderText
            (toString(impl.getFilter().getLocks()),
             MAX_RENDER_NAMES, MAX_NAME_LENGTH));
        return root;
    }

    public String createToolTip(ResourceNameElement element)
    {
        FilterByReentrantLock impl = (FilterByReentrantLock) element;
        return Utils.getToolTipText
            (toString(impl.getFilter().getLocks()), MAX_TOOL_TIP_NAMES);
    }

    public Class[] getSupportedElements()
    {
        return new Class[]
        { FilterByReentrantLock.class };
    }

    /**
     * Maps each lock to Long.toString of its object id, keeping the array order; an empty lock
     * array yields an empty result.
     */
    private static String[] toString(ReentrantLockObject[] locks)
    {
        String[] result = new String[locks.length];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = Long.toString(locks[i].getObjectId());
        }
        return result;
    }

    /**
     * Produces the same text as the label, computed without touching the shared node.
     */
    public String createContextDescription(ResourceNameElement element)
    {
        FilterByReentrantLock impl = (FilterByReentrantLock) element;
        return Utils.getRenderText
            (toString(impl.getFilter().getLocks()),
             MAX_RENDER_NAMES, MAX_NAME_LENGTH);
    }
}
