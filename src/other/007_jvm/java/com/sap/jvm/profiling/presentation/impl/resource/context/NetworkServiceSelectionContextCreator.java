/*
 * Describes a network-service filter element. Each service becomes a one-line string of name,
 * port, connection side and protocol, and the list goes to Utils for a short label, a tool tip and
 * a context description. The label and the description are produced by the same call with the same
 * limits. A single text node is created and decorated once, and createRendererNode refills it and
 * returns the same root each time.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByNetworkService;
import com.sap.jvm.profiling.snapshot.net.NetworkConnectionSideType;
import com.sap.jvm.profiling.snapshot.net.NetworkService;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class NetworkServiceSelectionContextCreator implements ElementContextCreator {
    private static final String TAG = "context.selectedNetworkServices";
    /**
     * The label and the description get 3 names with a length limit of 20; the tool tip gets 20
     * names.
     */
    private static final int MAX_RENDER_NAMES = 3;
    private static final int MAX_NAME_LENGTH = 20;
    private static final int MAX_TOOL_TIP_NAMES = 20;

    private TextNode nameNode;
    private RendererNode root;

    public NetworkServiceSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
        this.nameNode = viewer.newTextNode();
        this.root = theme.decorate(TAG, viewer, this.nameNode);
    }

    @Override
    public RendererNode createRendererNode(ResourceNameElement element) {
        FilterByNetworkService impl = (FilterByNetworkService)element;

        this.nameNode.setText(Utils.getRenderText(toString(impl.getServices()), MAX_RENDER_NAMES, MAX_NAME_LENGTH));

        return this.root;
    }

    @Override
    public String createToolTip(ResourceNameElement element) {
        FilterByNetworkService impl = (FilterByNetworkService)element;

        return Utils.getToolTipText(toString(impl.getServices()), MAX_TOOL_TIP_NAMES);
    }

    @Override
    public Class[] getSupportedElements() {
        return new Class[] { FilterByNetworkService.class };
    }

    @Override
    public String createContextDescription(ResourceNameElement element) {
        FilterByNetworkService impl = (FilterByNetworkService)element;

        return Utils.getRenderText(toString(impl.getServices()), MAX_RENDER_NAMES, MAX_NAME_LENGTH);
    }

    /**
     * A SERVER side gives "server", a CLIENT side gives "client" and any other side type gives
     * "unconnected"; a stream service is labelled tcp and any other udp. For example, service
     * "http" on port 8080 on the server side with a stream gives "http:8080[server,tcp]". The port
     * is cast to int before the concatenation, so it is appended as a number.
     */
    private static String[] toString(NetworkService[] services) {
        String[] result = new String[services.length];

        for (int i = 0; i < result.length; i++) {
            result[i] = services[i].getServiceName() 
                    + ":" + (int) services[i].getPort() 
                    + (services[i].getSideType() == NetworkConnectionSideType.SERVER ? "[server," : 
                        (services[i].getSideType() == NetworkConnectionSideType.CLIENT ? "[client," : "[unconnected,"))
                    + (services[i].isStream() ? "tcp]" : "udp]");
        }

        return result;
    }
}
