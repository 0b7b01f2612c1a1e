/*
 * Produces the renderer node, tooltip and description for the three thread-name filter kinds. The
 * name array is converted with Utils.toString and then capped by Utils: 3 names of 17 characters
 * for display, or 20 names for the tooltip. The themed root is built once and its text node is
 * rewritten on every createRendererNode call.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.AbstractFilterByThreadName;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class ThreadNameSelectionContextCreator implements ElementContextCreator {

	private static final String TAG = "context.selectedThreadNames";

	private static final int MAX_RENDER_NAMES = 3;
	private static final int MAX_NAME_LENGTH = 17;
	private static final int MAX_TOOL_TIP_NAMES = 20;

	private RendererNode root;
	private TextNode nameNode;

	public ThreadNameSelectionContextCreator(
			ModelViewer viewer,
			RendererTheme theme) {

		this.nameNode = viewer.newTextNode(null);

		this.root = theme.decorate(TAG, viewer, this.nameNode);
	}

	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		AbstractFilterByThreadName impl = (AbstractFilterByThreadName) element;
		// The element's name array is converted by Utils.toString before the render limits are
		// applied.
		nameNode.setText(Utils.getRenderText(Utils.toString(impl.getNames(), ""), MAX_RENDER_NAMES, MAX_NAME_LENGTH));

		return root;
	}

	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		AbstractFilterByThreadName impl = (AbstractFilterByThreadName) element;
		return Utils.getToolTipText(Utils.toString(impl.getNames(), ""), MAX_TOOL_TIP_NAMES);
	}

	/**
	 * All three listed classes share AbstractFilterByThreadName, which every cast in this class
	 * relies on.
	 */
	public Class[] getSupportedElements() {
		return new Class[] {
			ThreadElements.FilterByThreadName.class,
			ThreadElements.FilterByBlockedThreadName.class,
			ThreadElements.FilterByBlockingThreadName.class
		};
	}

	@Override
	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		AbstractFilterByThreadName impl = (AbstractFilterByThreadName) element;
		// Yields the same text as the renderer node, without changing nameNode.
		return Utils.getRenderText(Utils.toString(impl.getNames(), ""), MAX_RENDER_NAMES, MAX_NAME_LENGTH);
	}
}
