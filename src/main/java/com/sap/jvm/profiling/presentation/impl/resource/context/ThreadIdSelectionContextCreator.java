/*
 * Produces the renderer node, tooltip and description for the three thread-id filter kinds. Each
 * thread is shown as its name followed by its id in brackets. Ids and names are read as parallel
 * arrays from the same element and formatted together. A single themed root is reused, and its
 * text node is rewritten on every createRendererNode call.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.AbstractFilterByThreadId;
import com.sap.jvm.profiling.snapshot.elements.ThreadElements;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class ThreadIdSelectionContextCreator implements ElementContextCreator {

	private static final String TAG = "context.selectedThreadIds";

	private static final int MAX_RENDER_IDS = 3;
	private static final int MAX_ID_LENGTH = 17;
	private static final int MAX_TOOL_TIP_IDS = 20;

	private RendererNode root;
	private TextNode idNode;

	public ThreadIdSelectionContextCreator(
			ModelViewer viewer,
			RendererTheme theme) {

		this.idNode = viewer.newTextNode(null);

		this.root = theme.decorate(TAG, viewer, this.idNode);
	}

	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		AbstractFilterByThreadId impl = (AbstractFilterByThreadId) element;
		// Ids and names come from the same element so that index i in both arrays refers to the
		// same thread.
		idNode.setText(Utils.getRenderText(toString(impl.getIds(), impl.getNames()), MAX_RENDER_IDS, MAX_ID_LENGTH));

		return root;
	}

	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		AbstractFilterByThreadId impl = (AbstractFilterByThreadId) element;
		return Utils.getToolTipText(toString(impl.getIds(), impl.getNames()), MAX_TOOL_TIP_IDS);
	}

	/**
	 * The plain, blocked and blocking thread-id filters all share AbstractFilterByThreadId, which
	 * the casts rely on.
	 */
	public Class[] getSupportedElements() {
		return new Class[] {
			ThreadElements.FilterByThreadId.class,
			ThreadElements.FilterByBlockedThreadId.class,
			ThreadElements.FilterByBlockingThreadId.class
		};
	}

	/**
	 * The loop follows ids.length, so names must be at least as long and free of null entries, or
	 * an exception is thrown. For example, name "main" with id 1 gives "main[1]".
	 */
	private static String[] toString(long[] ids, UTF8String[] names) {
		String[] result = new String[ids.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = names[i].toString() + "[" + ids[i] + "]";
		}
		return result;
	}

	@Override
	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		AbstractFilterByThreadId impl = (AbstractFilterByThreadId) element;
		// The description is the same capped text the node shows, returned without updating
		// idNode.
		return Utils.getRenderText(toString(impl.getIds(), impl.getNames()), MAX_RENDER_IDS, MAX_ID_LENGTH);
	}
}
