/*
 * Builds the label, tooltip and description for a network service filter from the filter's
 * services. The private toString formats each service as name, port, connection side and protocol.
 * Those strings then go to Utils.getRenderText with limits of 3 names and 20 characters per name,
 * or to Utils.getToolTipText with a limit of 20. The constructor creates one text node and one
 * decorated root, and every createRendererNode call reuses them, so a node returned earlier shows
 * the newest text.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.ProfilingSession;
import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByNetworkService;
import com.sap.jvm.profiling.snapshot.net.NetworkConnectionSideType;
import com.sap.jvm.profiling.snapshot.net.NetworkService;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

/**
 * An {@link ElementContextCreator} for network service filters.
 */
public final class NetworkServiceSelectionContextCreator implements ElementContextCreator {

	/** The context ID for network service filters. */
	private static final String TAG = "context.selectedNetworkServices";
	/** Maximum count of network service names to render. */
	private static final int MAX_RENDER_NAMES = 3;
	/** Maximum length of a network service name. */
	private static final int MAX_NAME_LENGTH = 20;
	/** Maximum count of network service names in tool tips. */
	private static final int MAX_TOOL_TIP_NAMES = 20;

	/**
	 * The only mutable state in the class. Each render call overwrites it, so its text always
	 * reflects the most recently rendered element.
	 */
	private TextNode nameNode;
	private RendererNode root;

	/**
	 * Creates a new {@linkplain NetworkServiceSelectionContextCreator} using
	 * the provided viewer and theme.
	 * 
	 * @param viewer
	 *            The viewer.
	 * @param theme
	 *            The theme.
	 */
	public NetworkServiceSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
		this.nameNode = viewer.newTextNode(null);
		// The root is decorated once under TAG and wraps nameNode, so later text changes appear
		// without decorating again.
		root = theme.decorate(TAG, viewer, nameNode);
	}

	public RendererNode createRendererNode(ResourceNameElement element, ProfilingSession session) {
		FilterByNetworkService serviceFilter = ((FilterByNetworkService)element);
		// This overwrites the shared node's text rather than building a new node; the same root
		// object is returned for every element.
		nameNode.setText(Utils.getRenderText(toString(serviceFilter.getServices()), MAX_RENDER_NAMES, MAX_NAME_LENGTH));
		return root;
	}

	public String createToolTip(ResourceNameElement element, ProfilingSession session) {
		FilterByNetworkService serviceFilter = ((FilterByNetworkService)element);
		return Utils.getToolTipText(toString(serviceFilter.getServices()), MAX_TOOL_TIP_NAMES);
	}

	public Class[] getSupportedElements() {
		return new Class[] { FilterByNetworkService.class };
	}

	public String createContextDescription(ResourceNameElement element, ProfilingSession session) {
		FilterByNetworkService serviceFilter = ((FilterByNetworkService)element);
		return Utils.getRenderText(toString(serviceFilter.getServices()), MAX_RENDER_NAMES, MAX_NAME_LENGTH);
	}

	/**
	 * The result has one entry per service, in the same order. For example, service "http", port
	 * 8080, SERVER side and a stream connection give "http:8080[server,tcp]". Any side type other
	 * than SERVER or CLIENT is shown as "unconnected", and any non-stream service as "udp". The
	 * (int) cast prints the port as a decimal int.
	 */
	private static String[] toString(NetworkService[] services) {
		String[] result = new String[services.length];
		for (int i = 0; i < result.length; i++) {
			result[i] =
				services[i].getServiceName() + ":" + (int) services[i].getPort() + 
				(services[i].getSideType() == NetworkConnectionSideType.SERVER
					? "[server,"
					: services[i].getSideType() == NetworkConnectionSideType.CLIENT
						? "[client,"
						: "[unconnected,") +
				(services[i].isStream() ? "tcp]" : "udp]");
		}
		return result;
	}

}
