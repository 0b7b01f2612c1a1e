/*
 * Produces the label, tooltip and context description for an element that filters methods by a set
 * of filters. Each method converts the element's filters to strings with Utils.toString and hands
 * them to the Utils formatting helpers along with this class's limits. The constructor builds one
 * text node and its themed root; every createRendererNode call rewrites that node's text and
 * returns the same root.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterMethodsByFilter;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * {@link ElementContextCreator} for {@link FilterMethodsByFilter}.
 */
public final class MethodFilterContextCreator implements ElementContextCreator {
    
    private static final String     TAG                = "context.methodFilters";       //$NON-NLS-1$
    /**
     * Entry limit passed to Utils.getRenderText for the label.
     */
    private static final int        MAX_RENDER_FILTERS = 3;
    /**
     * Per-name length limit passed to Utils.getRenderText; it is longer than the limits in the
     * loader and monitor creators.
     */
    private static final int        MAX_FILTER_NAME    = 20;
    /**
     * Entry limit passed to Utils.getToolTipText.
     */
    private static final int        MAX_TOOL_TIP_FILTERS = 20;

    private TextNode                filterNode;
    /**
     * Reused across calls, so it only ever shows the text from the latest createRendererNode call.
     */
    private RendererNode            root;
    
    /**
     * constructor
     */
    public MethodFilterContextCreator(ModelViewer viewer, RendererTheme theme) {
        this.filterNode = viewer.newTextNode(null);
        this.root = theme.decorate(TAG, viewer, this.filterNode);
    }

    /* ####################################################################################################################
     * 
     * Interface ElementContextCreator
     * 
     * ####################################################################################################################
     */

    @Override
    public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
        FilterMethodsByFilter impl = (FilterMethodsByFilter) element;
        // Text is set on the shared node before the root is returned, so the caller always gets
        // the root with fresh content.
        this.filterNode.setText(Utils.getRenderText(Utils.toString(impl.getFilters()), MAX_RENDER_FILTERS, MAX_FILTER_NAME));
        return this.root;
    }
    
    @Override
    public String createToolTip(ResourceNameElement element, ProfilingSession session) {
        FilterMethodsByFilter impl = (FilterMethodsByFilter) element;
        // The tooltip gets no name-length limit, only an entry count.
        return Utils.getToolTipText(Utils.toString(impl.getFilters()), MAX_TOOL_TIP_FILTERS);
    }
    
    @Override
    public Class[] getSupportedElements() {
        return new Class[] { FilterMethodsByFilter.class };
    }
    
    @Override
    public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
        FilterMethodsByFilter impl = (FilterMethodsByFilter) element;
        // Same arguments as createRendererNode, so the description equals the label text.
        return Utils.getRenderText(Utils.toString(impl.getFilters()), MAX_RENDER_FILTERS, MAX_FILTER_NAME);
    }
}
