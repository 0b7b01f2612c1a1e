package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByNetworkHost;
import com.sap.jvm.profiling.snapshot.net.NetworkHost;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * An {@link ElementContextCreator} for network host filters.
 */
public final class NetworkHostSelectionContextCreator implements ElementContextCreator {

	/** The context ID for network host filters. */
	private static final String TAG = "context.selectedNetworkHosts";
	/** Maximum count of network host names to render. */
	private static final int MAX_RENDER_NAMES = 3;
	/** Maximum length of a network host name. */
	private static final int MAX_NAME_LENGTH = 20;
	/** Maximum count of network host names in tool tips. */
	private static final int MAX_TOOL_TIP_NAMES = 20;

	/**
	 * One text node and its decorated root are built once and reused. Each createRendererNode call
	 * rewrites the text, so a root returned earlier shows the latest filter.
	 */
	private TextNode nameNode;
	private RendererNode root;

	/**
	 * Creates a new {@linkplain NetworkHostSelectionContextCreator} using the
	 * provided viewer and theme.
	 * 
	 * @param viewer
	 *            The viewer.
	 * @param theme
	 *            The theme.
	 */
	public NetworkHostSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
		this.nameNode = viewer.newTextNode(null);
		root = theme.decorate(TAG, viewer, nameNode);
	}

	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		// The element must be a FilterByNetworkHost, the only class from getSupportedElements;
		// anything else fails the cast.
		FilterByNetworkHost hostFilter = ((FilterByNetworkHost)element);
		nameNode.setText(Utils.getRenderText(toString(hostFilter.getHosts()), MAX_RENDER_NAMES, MAX_NAME_LENGTH));
		return root;
	}

	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		FilterByNetworkHost hostFilter = ((FilterByNetworkHost)element);
		return Utils.getToolTipText(toString(hostFilter.getHosts()), MAX_TOOL_TIP_NAMES);
	}

	public Class[] getSupportedElements() {
		return new Class[] { FilterByNetworkHost.class };
	}

	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		FilterByNetworkHost hostFilter = ((FilterByNetworkHost)element);
		// Builds the same text as createRendererNode but leaves the shared node untouched.
		return Utils.getRenderText(toString(hostFilter.getHosts()), MAX_RENDER_NAMES, MAX_NAME_LENGTH);
	}

	private static String[] toString(NetworkHost[] hosts) {
		String[] result = new String[hosts.length];
		for (int i = 0; i < result.length; i++) {
			String hostname = hosts[i].getHostname();
			String address = hosts[i].getAddress().toString();
			if (address.equals(hostname))
				result[i] = address;
			else
				result[i] = hostname + "/" + address;
		}
		return result;
	}

}
