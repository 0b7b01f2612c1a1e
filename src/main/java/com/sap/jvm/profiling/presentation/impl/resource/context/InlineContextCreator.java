/*
 * Describes the two inline-by-filter element kinds, InlineByFilter and InlineByPredefinedFilter,
 * using their filter names formatted through Utils. The constructor creates one text node and its
 * themed root once, and each createRendererNode call rewrites that shared node. A predefined
 * filter can hide the node text when its creation context is not to be shown. Neither kind
 * produces a context description.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.InlineByFilter;
import com.sap.jvm.profiling.snapshot.elements.InlineByPredefinedFilter;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Description of context inline elements based on filters.
 *
 */
public final class InlineContextCreator implements ElementContextCreator {

    private static final String TAG = "context.inlineByFilter"; //$NON-NLS-1$

    /**
     * Limit for post-fix shown in context.
     */
    private static final int MAX_RENDER_FILTERS = 3; 
    
    /**
     * Length limit for each filter name in the node text, passed to Utils.getRenderText.
     */
    private static final int MAX_FILTER_NAME = 20;
    
    /**
     * Cap on filter names listed in the tooltip.
     */
    private static final int MAX_TOOL_TIP_FILTERS = 20;
    
    
    
    /**
     * Shared node created once; its text changes with each rendered element.
     */
    private TextNode  filterNode;
    private RendererNode root;

    /**
     * Creates new object.
     * 
     * @param viewer Model viewer of GUI node. Must not be <code>null</code>.
     * @param theme Theme to be used. Must not be <code>null</code>.
     */
    public InlineContextCreator(ModelViewer viewer, RendererTheme theme) {
        filterNode = viewer.newTextNode(null);
        root = theme.decorate(TAG, viewer, filterNode);
    }
    
    public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
        // An element of neither type skips both branches, leaves the previous text in place and
        // still returns root.
        if (element instanceof InlineByFilter) {
            InlineByFilter impl = (InlineByFilter)element;
            filterNode.setText(Utils.getRenderText(Utils.toString(impl.getFilters()), MAX_RENDER_FILTERS, MAX_FILTER_NAME));
        } else if (element instanceof InlineByPredefinedFilter) {
            InlineByPredefinedFilter impl = (InlineByPredefinedFilter)element;
            // When the creation context is hidden, the bare node with empty text is returned
            // instead of the themed root.
            if (!impl.getShowCreationContext()) {
                filterNode.setText(""); //$NON-NLS-1$
                return filterNode;
            }
            
            filterNode.setText(Utils.getRenderText(Utils.toString(impl.getFilters()), MAX_RENDER_FILTERS, MAX_FILTER_NAME));
        }
        return root;
    }
    
    public String createToolTip(ResourceNameElement element, ProfilingSession session) {
        if (element instanceof InlineByFilter) {
            InlineByFilter impl = (InlineByFilter)element;
            return Utils.getToolTipText(Utils.toString(impl.getFilters()), MAX_TOOL_TIP_FILTERS);
        } else if (element instanceof InlineByPredefinedFilter) {
            InlineByPredefinedFilter impl = (InlineByPredefinedFilter)element;
            // This prefix is a fixed untranslated string, and the tooltip is built even when the
            // node text is hidden.
            return "Predefined: " + Utils.getToolTipText(Utils.toString(impl.getFilters()), MAX_TOOL_TIP_FILTERS); //$NON-NLS-1$
        }
        // Reached only for types outside getSupportedElements. With assertions enabled this throws
        // AssertionError; otherwise the tooltip is empty.
        assert false;
        return ""; //$NON-NLS-1$
    }

    
    
    /**
     * {@inheritDoc}
     */
    @Override
    public Class[] getSupportedElements() {
        return new Class[]{InlineByFilter.class, InlineByPredefinedFilter.class};
    }

    public String createContextDescription(ResourceNameElement element,
            ProfilingSession session) {
        // Returns null for both supported kinds, so callers must handle a missing description.
        return null;
    }


}
