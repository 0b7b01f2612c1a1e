package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByInvocationIds;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Creates small description of an invocation ID that was selected
 * 
 *
 */
public final class InvocationIdSelectionContexCreator implements ElementContextCreator {

    private static final String TAG = "context.selectedInvocationIds"; //$NON-NLS-1$

    /**
     * Limit for post-fix shown in context.
     */
    private static final int MAX_RENDER_IDS = 3;
    
    /**
     * Limit for size of name.
     */
    private static final int MAX_ID_NAME = 25;

    /**
     * Limit for post-fix shown in tool tip.
     */
    private static final int MAX_TOOL_TIP_IDS = 20;
    
    /**
     * One node is shared by all elements; each render call replaces its text.
     */
    private TextNode      idNode;
    private RendererNode  root;

    /**
     * Constructs new object
     * 
     * @param viewer Model viewer of GUI node. Must not be <code>null</code>.
     * @param theme Theme to be used. Must not be <code>null</code>.
     */
    public InvocationIdSelectionContexCreator(ModelViewer viewer, RendererTheme theme) {
        idNode = viewer.newTextNode(null);
        root = theme.decorate(TAG, viewer, idNode);
    }
    
    @Override
    public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
        FilterByInvocationIds impl = (FilterByInvocationIds)element;
        // Every invocation ID is converted; the 3-ID and 25-character limits are applied by Utils.
        idNode.setText(Utils.getRenderText(Utils.toString(impl.getInvocationIds()), MAX_RENDER_IDS, MAX_ID_NAME));
        return root;
    }
    
    @Override
    public String createToolTip(ResourceNameElement element, ProfilingSession session) {
        FilterByInvocationIds impl = (FilterByInvocationIds)element;
        // The tool tip shows up to 20 IDs, using the same conversion as the rendered text.
        return Utils.getToolTipText(Utils.toString(impl.getInvocationIds()), MAX_TOOL_TIP_IDS);
    }

    /**
     * {@inheritDoc}
     */
    @Override
    public Class[] getSupportedElements() {
        return new Class[]{FilterByInvocationIds.class};
    }

    public String createContextDescription(ResourceNameElement element,
            ProfilingSession session) {
        FilterByInvocationIds impl = (FilterByInvocationIds)element;
        // Kept identical to the rendered node text.
        return Utils.getRenderText(Utils.toString(impl.getInvocationIds()), MAX_RENDER_IDS, MAX_ID_NAME);
    }

}
