package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.alloc.elements.FilterAllocatedObjectByArea;
import com.sap.jvm.profiling.snapshot.filter.AllocationAreaFilter;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * The <code>AllocationTypeSelectionContextCreator</code> implements a creator for the allocation type selection. 
 * 
 */
public class AllocationTypeSelectionContextCreator implements ElementContextCreator {

	private static final String TAG = "context.selectedAllocationTypes";

	/**
	 * Shared by all calls. Every createRendererNode call overwrites its text.
	 */
	private TextNode idNode;
	private RendererNode root;

	/**
	 * Creates a new {@link AllocationTypeSelectionContextCreator} instance.
	 * 
	 * @param viewer
	 *            The viewer for which the renderer node should be created. Note that because
	 *            {@link AllocationTypeSelectionContextCreator} assumes that there is always a text node to be
	 *            rendered we do not require a {@link RendererFactory} here.
	 * @param theme
	 *            The render theme.
	 */
	public AllocationTypeSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
		idNode = viewer.newTextNode(null);
		root = theme.decorate(TAG, viewer, idNode);
	}

	@Override
	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		// The element must be of the type listed by getSupportedElements, or the cast throws.
		FilterAllocatedObjectByArea impl = (FilterAllocatedObjectByArea) element;
		AllocationAreaFilter filter = impl.getFilter();
		String result;
		// The both-true case must be tested first. Otherwise the heap-only branch would also catch
		// it and report only heap allocations.
		if (filter.matchesHeapAllocations() && filter.matchesStackAllocations()) {
			result = I18n.___2("all allocations");
		} else if (filter.matchesHeapAllocations()) {
			result = I18n.___2("heap allocations");
		} else if (filter.matchesStackAllocations()) {
			result = I18n.___2("stack allocations");
		} else {
			// Reached when the filter matches neither heap nor stack allocations.
			result = I18n.___2("no allocations");
		}
		String text = result.toString();
		idNode.setText(text);

		return root;
	}

	@Override
	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		FilterAllocatedObjectByArea impl = (FilterAllocatedObjectByArea) element;
		AllocationAreaFilter filter = impl.getFilter();
		String result;
		// Same branch order as createRendererNode, so the tool tip and the label always describe
		// the same case.
		if (filter.matchesHeapAllocations() && filter.matchesStackAllocations()) {
			result = I18n.___2("includes heap and stack allocations");
		} else if (filter.matchesHeapAllocations()) {
			result = I18n.___2("includes only heap allocations");
		} else if (filter.matchesStackAllocations()) {
			result = I18n.___2("includes only stack allocations");
		} else {
			result = I18n.___2("includes no allocations");
		}
		return result;
	}

	/**
	 * @return the classes that are supported by this creator.
	 */
	@Override
	public Class<?>[] getSupportedElements() {
		return new Class<?>[] { FilterAllocatedObjectByArea.class };
	}

	@Override
	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		// Goes through createRendererNode. Asking for a description therefore also overwrites the
		// shared node's text before returning its string form.
		return createRendererNode(element, session).asString();
	}
}
