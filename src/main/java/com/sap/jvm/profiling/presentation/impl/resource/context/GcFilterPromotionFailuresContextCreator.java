package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByGcPromotionFailures;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Creates small description of a filter on GCs with promotion failures
 *
 */
public final class GcFilterPromotionFailuresContextCreator implements ElementContextCreator {

    /**
     * Uses the same TAG as GcIdSelectionContextCreator, so both are decorated under one theme key.
     */
    private static final String TAG = "context.selectedGcIds"; //$NON-NLS-1$

    private TextNode      idNode;
    private RendererNode  root;

    /**
     * Constructs new object
     * 
     * @param viewer Model viewer of GUI node. Must not be <code>null</code>.
     * @param theme Theme to be used. Must not be <code>null</code>.
     */
    public GcFilterPromotionFailuresContextCreator(ModelViewer viewer, RendererTheme theme) {
        // The text is fixed here; no element ever changes it.
        idNode = viewer.newTextNode(I18n._t(I18n.TextType.XFLD, "GCs with promotion failures"));
        root = theme.decorate(TAG, viewer, idNode);
    }
    
    /**
     * Ignores the element and the session; every call returns the same decorated root.
     */
    @Override
    public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
        return root;
    }
    
    @Override
    public String createToolTip(ResourceNameElement element, ProfilingSession session) {
        // No tool tip is offered for this filter.
        return null;
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class[] getSupportedElements() {
        return new Class[]{FilterByGcPromotionFailures.class};
    }

    public String createContextDescription(ResourceNameElement element,
            ProfilingSession session) {
        // Same wording as the node text set in the constructor.
        return I18n._t(I18n.TextType.XFLD, "GCs with promotion failures");
    }


    
    
    
}
