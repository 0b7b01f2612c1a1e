/*
 * Produces the renderer node, tooltip and description for a socket-id filter, showing each socket
 * as its display id followed by its file descriptor. Unlike the sibling creators, its toString
 * caps the number of entries itself before Utils sees them. The cap is 3 for the node and the
 * description and 20 for the tooltip. The themed root and its single text node are built once and
 * reused across calls.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterBySocketId;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class SocketIdSelectionContextCreator implements ElementContextCreator {

	private static final String TAG = "context.selectedSocketIds";

	private static final int MAX_RENDER_NAMES = 3;
	private static final int MAX_NAME_LENGTH = 20;
	private static final int MAX_TOOL_TIP_NAMES = 20;

	private RendererNode root;
	private TextNode idNode;

	public SocketIdSelectionContextCreator(
			ModelViewer viewer,
			RendererTheme theme) {

		this.idNode = viewer.newTextNode(null);

		this.root = theme.decorate(TAG, viewer, this.idNode);
	}

	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		FilterBySocketId impl = (FilterBySocketId) element;
		// Only the first MAX_RENDER_NAMES sockets are formatted at all.
		String[] idStrings = toString(impl, MAX_RENDER_NAMES);
		idNode.setText(Utils.getRenderText(idStrings, MAX_RENDER_NAMES, MAX_NAME_LENGTH));

		return root;
	}

	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		FilterBySocketId impl = (FilterBySocketId) element;
		// The tooltip formats up to 20 sockets, so it can show more than the node text.
		String[] idStrings = toString(impl, MAX_TOOL_TIP_NAMES);
		return Utils.getToolTipText(idStrings, MAX_TOOL_TIP_NAMES);
	}

	public Class[] getSupportedElements() {
		return new Class[] {
			FilterBySocketId.class
		};
	}

	/**
	 * The size is min(fds.length, max), which relies on dispIds holding at least that many
	 * entries. For example, dispIds {7, 9}, fds {12, 15} and max 3 give size 2 and the strings "7
	 * (FD 12)" and "9 (FD 15)".
	 */
	private String[] toString(FilterBySocketId filter, int max) {
		long[] dispIds = filter.getDisplayIds();
		long[] fds = filter.getFds();
		int size = Math.min(fds.length, max);
		String[] idStrings = new String[size];
		for (int i = 0; i < size; i++) {
			idStrings[i] = dispIds[i] + " (FD " + fds[i] + ")";
		}
		return idStrings;
	}

	@Override
	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		FilterBySocketId impl = (FilterBySocketId) element;
		String[] idStrings = toString(impl, MAX_RENDER_NAMES);
		// Builds the same capped text as createRendererNode without changing idNode.
		return Utils.getRenderText(idStrings, MAX_RENDER_NAMES, MAX_NAME_LENGTH);
	}
}
