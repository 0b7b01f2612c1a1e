/*
 * Produces the display forms of a socket-connection filter element: a themed renderer node, a
 * tooltip and a plain description string. Each entry point casts the element to
 * FilterBySocketConnection and formats every connection as "local=>remote" with a protocol suffix.
 * It then passes that array to Utils with this class's limits. The renderer node tree is built
 * once in the constructor and reused, so each createRendererNode call overwrites the text set by
 * the previous call and returns the same root.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterBySocketConnection;
import com.sap.jvm.profiling.snapshot.net.NetworkConnection;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class SocketConnectionSelectionContextCreator implements ElementContextCreator {

	private static final String TAG = "context.selectedSocketConnections";

	private static final int MAX_RENDER_NAMES = 3;
	private static final int MAX_NAME_LENGTH = 20;
	private static final int MAX_TOOL_TIP_NAMES = 20;

	private RendererNode root;
	private TextNode nameNode;

	public SocketConnectionSelectionContextCreator(
			ModelViewer viewer,
			RendererTheme theme) {

		// The node starts without text and is only filled in by createRendererNode.
		this.nameNode = viewer.newTextNode(null);

		// The root is the themed wrapper around nameNode, so returning it displays whatever text
		// nameNode currently holds.
		this.root = theme.decorate(TAG, viewer, this.nameNode);
	}

	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		// The cast throws ClassCastException for any element other than the type listed in
		// getSupportedElements.
		FilterBySocketConnection impl = (FilterBySocketConnection) element;
		// All connections are formatted, and the caps of MAX_RENDER_NAMES and MAX_NAME_LENGTH are
		// passed to Utils rather than applied here.
		nameNode.setText(Utils.getRenderText(toString(impl.getConnections()), MAX_RENDER_NAMES, MAX_NAME_LENGTH));

		return root;
	}

	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		FilterBySocketConnection impl = (FilterBySocketConnection) element;
		return Utils.getToolTipText(toString(impl.getConnections()), MAX_TOOL_TIP_NAMES);
	}

	public Class[] getSupportedElements() {
		return new Class[] {
			FilterBySocketConnection.class
		};
	}

	@Override
	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		FilterBySocketConnection impl = (FilterBySocketConnection) element;
		// The same text as the renderer node is built, but nameNode is left untouched.
		return Utils.getRenderText(toString(impl.getConnections()), MAX_RENDER_NAMES, MAX_NAME_LENGTH);
	}

	private static String[] toString(NetworkConnection[] connections) {
		String[] result = new String[connections.length];
		for (int i = 0; i < result.length; i++) {
			result[i] = (connections[i].getLocalAddress() + ":" + (int) connections[i].getLocalPort()) + "=>" + (connections[i].getRemoteAddress() + ":" + (int) connections[i].getRemotePort()) + (connections[i].isStreamSocket() ? " [tcp]" : " [udp]");
		}
		return result;
	}

}
