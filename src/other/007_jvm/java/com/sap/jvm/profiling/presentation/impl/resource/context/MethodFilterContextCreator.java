/*
 * Builds the context label, tooltip and description for a step that filters methods by a set of
 * filters. Each public method casts the element to FilterMethodsByFilter, turns its filters into
 * strings with Utils.toString and lets Utils format them, with limits of three filters and name
 * length 20 for the label and description, and twenty filters for the tooltip. The text node and
 * themed root from the constructor are shared, so each createRendererNode call replaces the text
 * shown by the previously returned node.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterMethodsByFilter;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class MethodFilterContextCreator implements ElementContextCreator {

	private static final String TAG                  = "context.methodFilters";

	private static final int MAX_RENDER_FILTERS      = 3;
	private static final int MAX_FILTER_NAME         = 20;
	private static final int MAX_TOOL_TIP_FILTERS    = 20;

	private TextNode            filterNode;
	private RendererNode        root;

	public MethodFilterContextCreator(ModelViewer viewer, RendererTheme theme) {
		this.filterNode = viewer.newTextNode();
		this.root = theme.decorate(TAG, viewer, filterNode);
	}

	@Override
	public RendererNode createRendererNode(ResourceNameElement element) {
		// Elements other than FilterMethodsByFilter fail at this cast; getSupportedElements names
		// only that type.
		FilterMethodsByFilter impl = (FilterMethodsByFilter)element;
		filterNode.setText(Utils.getRenderText(Utils.toString(impl.getFilters()), MAX_RENDER_FILTERS,MAX_FILTER_NAME));
		return root;
	}

	@Override
	public String createToolTip(ResourceNameElement element) {
		FilterMethodsByFilter impl = (FilterMethodsByFilter)element;
		// Uses the larger tooltip limit of twenty filters instead of the label's three.
		return Utils.getToolTipText(Utils.toString(impl.getFilters()), MAX_TOOL_TIP_FILTERS);
	}

	@Override
	@SuppressWarnings("rawtypes")
	public Class[] getSupportedElements() {
		return new Class[]{FilterMethodsByFilter.class};
	}

    @Override
    public String createContextDescription(ResourceNameElement element) {
        FilterMethodsByFilter impl = (FilterMethodsByFilter)element;
        // Same text as the label in createRendererNode, returned without changing filterNode.
        return Utils.getRenderText(Utils.toString(impl.getFilters()), MAX_RENDER_FILTERS,MAX_FILTER_NAME);
    }

}
