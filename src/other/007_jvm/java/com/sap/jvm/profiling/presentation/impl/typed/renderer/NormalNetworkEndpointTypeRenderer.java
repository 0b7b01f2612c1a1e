/*
 * Renders which side of a network connection an entry stands for (server, client or unconnected)
 * by comparing it with the NetworkConnectionSideType constants. One undecorated text node holds
 * the label and is returned by every render call. The tooltip gives a longer explanation for the
 * same three cases.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkEndpointType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.snapshot.net.NetworkConnectionSideType;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class NormalNetworkEndpointTypeRenderer extends EntryRendererBase {
    private final static String serverText = I18n.___2("server"); //$NON-NLS-1$
    private final static String clientText = I18n.___2("client"); //$NON-NLS-1$
    private final static String unconnectedText  = I18n.___2("unconnected"); //$NON-NLS-1$

    private final TextNode root;

    public NormalNetworkEndpointTypeRenderer(ModelViewer modelViewer, RendererThemeImpl theme) {
        super();
        // Created with null text; each render call sets it before returning.
        this.root = modelViewer.newTextNode(null);
    }

    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
        // Two strict comparisons find the longest of the three labels. With the source texts,
        // "server" and "client" both have 6 characters, so clientText wins the tie; "unconnected"
        // has 11 and is chosen.
        final String longest = serverText.length() > clientText.length() ? serverText : clientText;
        root.setText(unconnectedText.length() > longest.length() ? unconnectedText : longest);
        return root;
    }

    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
        if (((NormalNetworkEndpointType) entry).getSideType() == NetworkConnectionSideType.SERVER) {
            root.setText(serverText);
        } else if(((NormalNetworkEndpointType) entry).getSideType() == NetworkConnectionSideType.CLIENT) {
            root.setText(clientText);
        } else {
            // The assert runs only when assertions are enabled. Without them, any other side type
            // also falls through to unconnectedText.
            assert(((NormalNetworkEndpointType) entry).getSideType() == NetworkConnectionSideType.UNCONNECTED);
            root.setText(unconnectedText);
        }
        return root;
    }

    @Override
    public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
        // A nested conditional with the same split as getRenderer: server first, then client, and
        // any other side type gets the not-established text, with no assertion here.
        return ((NormalNetworkEndpointType) entry).getSideType() == NetworkConnectionSideType.SERVER ? I18n.___2("Server side of the network connection, i.e. the side on which accept(...) was called")
                                                                                                  : ((NormalNetworkEndpointType) entry).getSideType() == NetworkConnectionSideType.CLIENT ? I18n.___2("Client side of the network connection, i.e. the side on which connect(...) was called")
                                                                                                                                                                         : I18n.___2("The network connection was not established, yet");
    }
}
