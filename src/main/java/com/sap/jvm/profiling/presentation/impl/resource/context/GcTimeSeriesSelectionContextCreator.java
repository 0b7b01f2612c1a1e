package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.presentation.typed.gc.Attribute;
import com.sap.jvm.profiling.presentation.typed.gc.GcTimeSeriesMetaData;
import com.sap.jvm.profiling.presentation.typed.gc.elements.SelectTimeSeriesElement;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

import java.util.ArrayList;
import java.util.List;

/**
 * Context creator for GC time-series.
 *
 */
public final class GcTimeSeriesSelectionContextCreator implements ElementContextCreator {

    private static final String TAG = "context.selectedGcAttributes"; //$NON-NLS-1$

    /**
     * Limit for post-fix shown in context.
     */
    private static final int MAX_RENDER_NAMES = 3;
    
    /**
     * Limit for name.
     */
    private static final int MAX_NAME_LENGTH = 20;

    /**
     * Limit for post-fix shown in tool tip.
     */
    private static final int MAX_TOOL_TIP_NAMES = 20;
    
    private TextNode      attributesNode;
    private RendererNode  root;

    /**
     * Constructs new object
     * 
     * @param viewer Model viewer of GUI node. Must not be <code>null</code>.
     * @param theme Theme to be used. Must not be <code>null</code>.
     */
    public GcTimeSeriesSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
        // One node is shared by all elements; each render call replaces its text.
        attributesNode = viewer.newTextNode(null);
        root = theme.decorate(TAG, viewer, attributesNode);
    }
    
    @Override
    public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
        SelectTimeSeriesElement impl = (SelectTimeSeriesElement)element;
        // Converts one series beyond the display limit, so the array length can show whether the
        // selection is longer than what is shown.
        String[] attributeStrings = toString(impl, session, MAX_RENDER_NAMES + 1);
        attributesNode.setText(Utils.getRenderText(attributeStrings, MAX_RENDER_NAMES, MAX_NAME_LENGTH) );
        return root;
    }
    
    @Override
    public String createToolTip(ResourceNameElement element, ProfilingSession session) {
        SelectTimeSeriesElement impl = (SelectTimeSeriesElement)element;
        String[] attributeStrings = toString(impl, session, MAX_TOOL_TIP_NAMES + 1);
        return Utils.getToolTipText(attributeStrings, MAX_TOOL_TIP_NAMES);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class[] getSupportedElements() {
        return new Class[]{SelectTimeSeriesElement.class};
    }
    
    /**
     * Converts selected time-series to their attribute descriptions
     * 
     * @param impl Underlying base
     * @param session Session used to describe the attributes
     * @param max Max number of time-series to look at
     * 
     * @return List of descriptions. Never <code>null</code>
     */
    private String[] toString(SelectTimeSeriesElement impl, ProfilingSession session, int max) {
        // max bounds how many series are looked at, not how many names come back.
        List<Integer> timeSeries = impl.getSelection().getTimeSeriesFlat();
        int size = Math.min(timeSeries.size(), max);
        ArrayList<String> idStrings = new ArrayList<String>(size);
        for (int i = 0; i < size; ++i) {
            // Each selected series number must be a valid index into ATTRIBUTE_FOR_TIMESERIES.
            Attribute<?> attribute = GcTimeSeriesMetaData.ATTRIBUTE_FOR_TIMESERIES[timeSeries.get(i)];
            // A series without an attribute contributes no name, so the result can be shorter than
            // size. Four series with one unmapped yield three names.
            if (attribute == null) {
                continue;
            }
            
            idStrings.add(attribute.getShortDescription(session));
        }
        return idStrings.toArray(new String[idStrings.size()]);
    }

    public String createContextDescription(ResourceNameElement element,
            ProfilingSession session) {
        SelectTimeSeriesElement impl = (SelectTimeSeriesElement)element;
        String[] idStrings = toString(impl, session, MAX_RENDER_NAMES + 1);
        // Same text as the rendered node, built from the same limits.
        return Utils.getRenderText(idStrings, MAX_RENDER_NAMES, MAX_NAME_LENGTH);
    }


    
    
    
}
