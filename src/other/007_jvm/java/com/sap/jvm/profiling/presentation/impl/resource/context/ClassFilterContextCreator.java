/*
 * Builds the context entry, tool tip and description for an element that filters allocated objects
 * by a list of filters, each from the filter list formatted by Utils. The constructor decorates
 * one text node once; every createRendererNode call rewrites its text and returns that same root.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedObjectByFilter;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * A creator for the context of selected allocated class filters.
 * 
 *
 */
public final class ClassFilterContextCreator implements ElementContextCreator
  {
    private static final String TAG                   = "context.classFilters";

    /**
     * Passed with MAX_FILTER_NAME to Utils.getRenderText for the entry and description; the tool
     * tip passes only MAX_TOOL_TIP_FILTERS to Utils.getToolTipText.
     */
    private static final int    MAX_RENDER_FILTERS    = 3;

    private static final int    MAX_FILTER_NAME       = 20;

    private static final int    MAX_TOOL_TIP_FILTERS  = 20;

    private TextNode            filterNode;

    private RendererNode        root;

    /**
     * Constructor.
     * 
     * @param viewer
     *          the viewer
     * @param theme
     *          the renderer theme
     */
    public ClassFilterContextCreator(ModelViewer viewer, RendererTheme theme)
      {
        this.filterNode = viewer.newTextNode();
        this.root = theme.decorate(TAG, viewer, this.filterNode);
      }

    @Override
    public RendererNode createRendererNode(final ResourceNameElement element)
      {
        final FilterAllocatedObjectByFilter impl = (FilterAllocatedObjectByFilter) element;
        // Overwrites the shared node's text, so a root returned by an earlier call now shows this
        // element's filters.
        this.filterNode.setText(Utils.getRenderText(Utils.toString(impl.getFilters()), MAX_RENDER_FILTERS,
            MAX_FILTER_NAME));
        return this.root;
      }

    @Override
    public String createToolTip(final ResourceNameElement element)
      {
        final FilterAllocatedObjectByFilter impl = (FilterAllocatedObjectByFilter) element;
        // The cast throws ClassCastException for any element other than
        // FilterAllocatedObjectByFilter.
        return Utils.getToolTipText(Utils.toString(impl.getFilters()), MAX_TOOL_TIP_FILTERS);
      }

    @Override
    public Class[] getSupportedElements()
      {
        return new Class[] { FilterAllocatedObjectByFilter.class };
      }

    @Override
    public String createContextDescription(final ResourceNameElement element)
      {
        final FilterAllocatedObjectByFilter impl = (FilterAllocatedObjectByFilter) element;
        // Same text as createRendererNode produces, but filterNode is left unchanged.
        return Utils.getRenderText(Utils.toString(impl.getFilters()), MAX_RENDER_FILTERS, MAX_FILTER_NAME);
      }
  }
