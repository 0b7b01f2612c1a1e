/*
 * Describes a FilterByGcEventType element as a themed node, a tooltip and a context description.
 * The constructor builds one text node and its themed root once, and each createRendererNode call
 * rewrites the shared node's text. The node shows either the single type's name or the total count
 * with the first name. The tooltip lists at most 20 short descriptions in set iteration order, and
 * the description gives only the count.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcEventType;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByGcEventType;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.util.Set;

/**
 * Creates nodes for GC events
 *
 */
public final class GcEventTypeSelectionContextCreator implements ElementContextCreator {

    private static final String TAG = "context.selectedGcEvents"; //$NON-NLS-1$

    /**
     * Limit for post-fix shown in tool tip.
     */
    private static final int    MAX_TOOL_TIP_NAMES = 20;
    
    /**
     * Shared node whose text is overwritten on each createRendererNode call.
     */
    private TextNode      typeNode;
    /**
     * Theme decoration around typeNode, returned when there is text to show.
     */
    private RendererNode  root;

    /**
     * Constructs new object
     * 
     * @param viewer Model viewer of GUI node. Must not be <code>null</code>.
     * @param theme Theme to be used. Must not be <code>null</code>.
     */
    public GcEventTypeSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
        typeNode = viewer.newTextNode(null);
        root = theme.decorate(TAG, viewer, typeNode);
    }
    
    @Override
    public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
        FilterByGcEventType impl = (FilterByGcEventType)element;
        // Copies the set into an array so the first type can be read; "first" follows the set's
        // iteration order.
        GcEventType[] types = impl.getEventTypes().toArray(new GcEventType[impl.getEventTypes().size()]);
        
        // A non-custom filter, or one with no types, gets the bare node with empty text instead of
        // the decorated root. That node keeps the empty text until the next call.
        if (!impl.isCustom() || types.length == 0) {
            typeNode.setText(""); //$NON-NLS-1$
            return typeNode;
        }
        
        String firstName = types[0].getShortDescrDisplay();
        
        if (types.length == 1) {
            typeNode.setText(firstName);
        } else {
            // For three types whose first is named X, this yields "3 event types (X, ..." with the
            // count taken from the full set.
            typeNode.setText(I18n._t(I18n.TextType.XFLD, "{0} event types ({1}, ...", new Object[]{impl.getEventTypes().size(), firstName})); //$NON-NLS-1$
        }
        
        return root;
    }
    
    @Override
    public String createToolTip(ResourceNameElement element, ProfilingSession session) {
        FilterByGcEventType impl = (FilterByGcEventType)element;
        // At most 21 descriptions are gathered, so a large set is not fully converted just to fill
        // a tooltip of 20 names.
        String[] idStrings = toString(impl, MAX_TOOL_TIP_NAMES + 1);
        return I18n._t(I18n.TextType.XTOL, "Event Types: \n{0}", new Object[]{Utils.getToolTipText(idStrings, MAX_TOOL_TIP_NAMES)}); //$NON-NLS-1$
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class[] getSupportedElements() {
        return new Class[]{FilterByGcEventType.class};
    }
    
    /**
     * Converts GC event types to strings
     * 
     * @param impl Underlying base
     * @param max Max number of entries to return
     * 
     * @return List of event type descriptions. Never <code>null</code>.
     */
    private String[] toString(FilterByGcEventType impl, int max) {
        Set<GcEventType> types = impl.getEventTypes();
        // The array is sized to the smaller of set size and max. The loop stops once it is full,
        // so only the first max types in iteration order are read.
        int size = Math.min(types.size(), max);
        String[] idStrings = new String[size];
        int i = 0;
        for (GcEventType type : types) {
            if (i >= size) {
                break;
            }
            idStrings[i++] = type.getShortDescrDisplay();
        }
        return idStrings;
    }

    public String createContextDescription(ResourceNameElement element,
            ProfilingSession session) {
        FilterByGcEventType impl = (FilterByGcEventType)element;
        // Uses the full set size, unlike the capped tooltip list.
        return I18n._t(I18n.TextType.XFLD, "{0} event types", new Object[]{impl.getEventTypes().size()});
    }


    
    
    
}
