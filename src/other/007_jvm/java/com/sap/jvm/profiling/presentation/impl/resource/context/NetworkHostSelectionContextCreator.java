/*
 * Describes a network-host filter element by turning its hosts into display strings and passing
 * them to Utils for a short label, a tool tip and a context description. The label and the
 * description come from the same call with the same limits. One text node is created and decorated
 * at construction, and createRendererNode rewrites its text and returns that same root on every
 * call.
 */
package com.sap.jvm.profiling.presentation.impl.resource.context;

import com.sap.jvm.profiling.presentation.resource.ElementContextCreator;
import com.sap.jvm.profiling.presentation.typed.RendererTheme;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByNetworkHost;
import com.sap.jvm.profiling.snapshot.net.NetworkHost;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class NetworkHostSelectionContextCreator implements ElementContextCreator {
    private static final String TAG = "context.selectedNetworkHosts";
    /**
     * The label and the description get 3 names with a length limit of 20; the tool tip gets 20
     * names.
     */
    private static final int MAX_RENDER_NAMES = 3;
    private static final int MAX_NAME_LENGTH = 20;
    private static final int MAX_TOOL_TIP_NAMES = 20;

    private TextNode nameNode;
    private RendererNode root;

    public NetworkHostSelectionContextCreator(ModelViewer viewer, RendererTheme theme) {
        this.nameNode = viewer.newTextNode();
        this.root = theme.decorate(TAG, viewer, this.nameNode);
    }

    @Override
    public RendererNode createRendererNode(ResourceNameElement element) {
        FilterByNetworkHost impl = (FilterByNetworkHost)element;

        this.nameNode.setText(Utils.getRenderText(toString(impl.getHosts()), MAX_RENDER_NAMES, MAX_NAME_LENGTH));

        return this.root;
    }

    @Override
    public String createToolTip(ResourceNameElement element) {
        FilterByNetworkHost impl = (FilterByNetworkHost)element;

        return Utils.getToolTipText(toString(impl.getHosts()), MAX_TOOL_TIP_NAMES);
    }

    @Override
    public Class[] getSupportedElements() {
        return new Class[] { FilterByNetworkHost.class };
    }

    @Override
    public String createContextDescription(ResourceNameElement element) {
        FilterByNetworkHost impl = (FilterByNetworkHost)element;

        return Utils.getRenderText(toString(impl.getHosts()), MAX_RENDER_NAMES, MAX_NAME_LENGTH);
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
