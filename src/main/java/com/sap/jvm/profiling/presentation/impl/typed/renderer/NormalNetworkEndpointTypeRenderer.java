/*
 * Renders which side of a network connection an endpoint is, using three labels for server, client
 * and unconnected. getRenderer and getToolTip both test SERVER first, then CLIENT, and treat every
 * other side type as unconnected; the renderer additionally asserts that the remaining case is
 * UNCONNECTED. The one TextNode is both root and display and is rewritten on each call.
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


    public NormalNetworkEndpointTypeRenderer(ModelViewer viewer, RendererThemeImpl theme) {

        super(viewer, theme);

        this.root = viewer.newTextNode(null);
    }


    public final RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
        // Only the server and client labels are compared; on equal length, as with the
        // untranslated six-character "server" and "client", the client label is used because the
        // test is strict.
        this.root.setText(serverText.length() > clientText.length() ? serverText : clientText);

        return this.root;
    }


    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {

        // getSideType() is read afresh for each comparison rather than stored in a local.
        if (((NormalNetworkEndpointType) entry).getSideType() == NetworkConnectionSideType.SERVER) {
            this.root.setText(serverText);
        } else if (((NormalNetworkEndpointType) entry).getSideType() == NetworkConnectionSideType.CLIENT) {
            this.root.setText(clientText);
        } else {
            // With assertions disabled an unexpected side type still gets the unconnected label.
            assert (((NormalNetworkEndpointType) entry).getSideType() == NetworkConnectionSideType.UNCONNECTED);
            this.root.setText(unconnectedText);
        }

        return this.root;
    }


    public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
        // Unlike getRenderer there is no assertion here: any side type other than SERVER or CLIENT
        // gets the not-established text.
        return ((NormalNetworkEndpointType) entry).getSideType() == NetworkConnectionSideType.SERVER
               ? I18n.___2("Server side of the network connection, i.e. the side on which accept(...) was called")
               : ((NormalNetworkEndpointType) entry).getSideType() == NetworkConnectionSideType.CLIENT
                 ? I18n.___2("Client side of the network connection, i.e. the side on which connect(...) was called")
                 : I18n.___2("The network connection was not established, yet");
    }

    /**
     * Static, translated once at class initialisation and shared by all instances.
     */
    private static final String serverText = I18n.___2("server");
    private static final String clientText = I18n.___2("client");
    private static final String unconnectedText = I18n.___2("unconnected");
    private final TextNode root;
}
