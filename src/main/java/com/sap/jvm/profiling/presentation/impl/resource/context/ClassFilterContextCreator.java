package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedObjectByFilter;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * Implementation of an {@link ElementContextCreator} rendering {@link FilterAllocatedObjectByFilter} nodes.
 * 
 */
public final class ClassFilterContextCreator implements ElementContextCreator {

	/**
	 * Theme key under which the filter text node is decorated.
	 */
	private static final String TAG = "context.classFilters";

	/**
	 * Inline limits passed to Utils.getRenderText are 3 filters with 20 as the name length
	 * argument. The tool tip limit is 20.
	 */
	private static final int MAX_RENDER_FILTERS = 3;
	private static final int MAX_FILTER_NAME = 20;
	private static final int MAX_TOOL_TIP_FILTERS = 20;

	/**
	 * Shared by all calls. Each createRendererNode call replaces its text, so the returned root
	 * reflects only the latest element.
	 */
	private TextNode filterNode;
	private RendererNode root;

	/**
	 * Creates a new {@link ClassFilterContextCreator} instance.
	 * 
	 * @param viewer
	 *            The viewer for which the renderer node should be created. Note that because
	 *            {@link ClassFilterContextCreator} assumes that there is always a text node to be rendered we do not
	 *            require a {@link RendererFactory} here.
	 * @param theme
	 *            The render theme.
	 */
	public ClassFilterContextCreator(ModelViewer viewer, RendererTheme theme) {
		// Decorated once, so every call returns this same root instance.
		filterNode = viewer.newTextNode(null);
		root = theme.decorate(TAG, viewer, filterNode);
	}

	@Override
	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		// Throws ClassCastException unless the element is a FilterAllocatedObjectByFilter.
		FilterAllocatedObjectByFilter impl = (FilterAllocatedObjectByFilter) element;
		filterNode.setText(Utils
				.getRenderText(Utils.toString(impl.getFilters()), MAX_RENDER_FILTERS, MAX_FILTER_NAME));
		return root;
	}

	@Override
	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		FilterAllocatedObjectByFilter impl = (FilterAllocatedObjectByFilter) element;
		return Utils.getToolTipText(Utils.toString(impl.getFilters()), MAX_TOOL_TIP_FILTERS);
	}

	/**
	 * @return the classes that are supported by this creator.
	 */
	@Override
	public Class<?>[] getSupportedElements() {
		return new Class<?>[] { FilterAllocatedObjectByFilter.class };
	}

	@Override
	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		FilterAllocatedObjectByFilter impl = (FilterAllocatedObjectByFilter) element;
		// Same arguments as createRendererNode so the description matches the rendered text,
		// without touching the shared node.
		return Utils.getRenderText(Utils.toString(impl.getFilters()), MAX_RENDER_FILTERS, MAX_FILTER_NAME);
	}
}
