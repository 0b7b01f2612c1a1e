package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByGcId;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Creates small description of an IDs that was selected
 *
 */
public final class GcIdSelectionContextCreator implements ElementContextCreator {

    private static final String TAG = "context.selectedGcIds"; //$NON-NLS-1$

    /**
     * Limit for post-fix shown in context.
     */
    private static final int MAX_RENDER_NAMES = 3;
    
    /**
     * Limit for size of name.
     */
    private static final int MAX_NAME_LENGTH = 20;

    /**
     * Limit for post-fix shown in tool tip.
     */
    private static final int MAX_TOOL_TIP_NAMES = 20;
    
    private TextNode      idNode;
    private RendererNode  root;

    /**
     * Constructs new object
     * 
     * @param viewer Model viewer of GUI node. Must not be <code>null</code>.
     * @param theme Theme to be used. Must not be <code>null</code>.
     */
    public GcIdSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
        // The node starts with no text; each createRendererNode call sets it again for the current
        // element.
        idNode = viewer.newTextNode(null);
        root = theme.decorate(TAG, viewer, idNode);
    }
    
    @Override
    public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
        FilterByGcId impl = (FilterByGcId)element;
        // Converts one ID beyond the display limit, so the array length shows whether more IDs
        // exist than are shown. Utils gets the limits for count and name length.
        String[] idStrings = toString(impl, MAX_RENDER_NAMES + 1);
        idNode.setText(I18n._t(I18n.TextType.XFLD, "GCs: {0}", new Object[]{Utils.getRenderText(idStrings, MAX_RENDER_NAMES, MAX_NAME_LENGTH)}) );
        return root;
    }
    
    @Override
    public String createToolTip(ResourceNameElement element, ProfilingSession session) {
        FilterByGcId impl = (FilterByGcId)element;
        String[] idStrings = toString(impl, MAX_TOOL_TIP_NAMES + 1);
        return Utils.getToolTipText(idStrings, MAX_TOOL_TIP_NAMES);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class[] getSupportedElements() {
        return new Class[]{FilterByGcId.class};
    }
    
    /**
     * Converts GC IDs to string
     * 
     * @param impl Underlying base
     * @param max Max number of entries to return
     * 
     * @return List of IDs as strings. Never <code>null</code>
     */
    private String[] toString(FilterByGcId impl, int max) {
        // IDs keep their array order and are written in decimal; only the first max are converted.
        long[] ids = impl.getIds();
        int size = Math.min(ids.length, max);
        String[] idStrings = new String[size];
        for (int i = 0; i < size; ++i) {
            idStrings[i] = Long.toString(ids[i]);
        }
        return idStrings;
    }

    public String createContextDescription(ResourceNameElement element,
            ProfilingSession session) {
        FilterByGcId impl = (FilterByGcId)element;
        String[] idStrings = toString(impl, MAX_RENDER_NAMES + 1);
        // Must stay in step with createRendererNode, which builds the same "GCs: {0}" text.
        return I18n._t(I18n.TextType.XFLD, "GCs: {0}", new Object[]{Utils.getRenderText(idStrings, MAX_RENDER_NAMES, MAX_NAME_LENGTH)});
    }


    
    
    
}
