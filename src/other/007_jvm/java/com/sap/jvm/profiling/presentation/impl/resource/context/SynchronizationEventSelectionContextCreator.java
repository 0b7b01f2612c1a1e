/*
 * Describes a filter on synchronization events, either the blocked or the blocking kind, by
 * listing each selected event's index. Utils formats that list for the label, tooltip and
 * description. Both kinds share AbstractFilterBySynchronizationEvent, so every method casts to
 * that base and reads events through getFilter().getEvents(). getSupportedElements names only the
 * two concrete classes. The constructor builds one text node wrapped by the theme under TAG, and
 * createRendererNode rewrites that node and returns the same root each call.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.AbstractFilterBySynchronizationEvent;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockedEvent;
import com.sap.jvm.profiling.snapshot.elements.FilterByBlockingEvent;
import com.sap.jvm.profiling.snapshot.resource.SynchronizationEventId;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Creates context for selected block and wait events described by
 * {@link FilterByBlockedEvent} and {@link FilterByBlockingEvent}
 *
 */
public final class SynchronizationEventSelectionContextCreator
    implements ElementContextCreator
{
    private static final String TAG = "context.selectedSynchronizationEvents";
    private static final int MAX_RENDER_NAMES = 3;
    private static final int MAX_NAME_LENGTH = 17;
    /**
     * The tooltip accepts more entries than the label's MAX_RENDER_NAMES.
     */
    private static final int MAX_TOOL_TIP_NAMES = 20;
    private TextNode nameNode;
    private RendererNode root;

    public SynchronizationEventSelectionContextCreator(ModelViewer viewer,
                                                   RendererTheme theme)
    {
        nameNode = viewer.newTextNode();
        root = theme.decorate(TAG, viewer, nameNode);
    }

    public RendererNode createRendererNode(ResourceNameElement element)
    {
        // Casting to the shared base lets one code path serve both supported filter classes.
        AbstractFilterBySynchronizationEvent impl
            = (AbstractFilterBySynchronizationEvent) element;
        nameNode.setText(Utils.getRenderText
            (toString(impl.getFilter().getEvents()),
             MAX_RENDER_NAMES, MAX_NAME_LENGTH));
        return root;
    }

    public String createToolTip(ResourceNameElement element)
    {
        AbstractFilterBySynchronizationEvent impl
            = (AbstractFilterBySynchronizationEvent) element;
        return Utils.getToolTipText
            (toString(impl.getFilter().getEvents()), MAX_TOOL_TIP_NAMES);
    }

    public Class[] getSupportedElements()
    {
        return new Class[]
        { FilterByBlockedEvent.class, FilterByBlockingEvent.class };
    }

    /**
     * Each event becomes its index in decimal, so index 42 gives "42", in array order; no events
     * give an empty array.
     */
    private static String[] toString(SynchronizationEventId[] events)
    {
        String[] result = new String[events.length];
        for (int i = 0; i < result.length; i++)
        {
            result[i] = Long.toString(events[i].getIndex());
        }
        return result;
    }

    /**
     * Matches the label text but leaves the shared node unchanged.
     */
    public String createContextDescription(ResourceNameElement element)
    {
        AbstractFilterBySynchronizationEvent impl
            = (AbstractFilterBySynchronizationEvent) element;
        return Utils.getRenderText
            (toString(impl.getFilter().getEvents()),
             MAX_RENDER_NAMES, MAX_NAME_LENGTH);
    }
}
