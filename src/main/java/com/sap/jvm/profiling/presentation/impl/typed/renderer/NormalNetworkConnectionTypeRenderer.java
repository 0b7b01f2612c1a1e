/*
 * Renders a network connection type as one of two short labels, TCP/IP for stream sockets and
 * UDP/IP otherwise, with a longer explanatory tooltip. No group labels are set and
 * getMinimumVersion is not overridden here. The single TextNode is both root and display,
 * rewritten on every call.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkConnectionType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class NormalNetworkConnectionTypeRenderer extends EntryRendererBase {


    public NormalNetworkConnectionTypeRenderer(ModelViewer viewer, RendererThemeImpl theme) {

        super(viewer, theme);

        this.root = viewer.newTextNode(null);
    }


    public final RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
        // Picks the longer label; the comparison is strict, so on equal lengths the datagram label
        // wins, as with the untranslated texts, which are both six characters.
        this.root.setText(streamText.length() > datagramText.length() ? streamText : datagramText);

        return this.root;
    }


    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {

        // Any entry that is not a stream socket is shown as UDP/IP; there is no third case.
        this.root.setText(((NormalNetworkConnectionType) entry).isStreamSocket() ? streamText : datagramText);

        return this.root;
    }


    public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
        return ((NormalNetworkConnectionType) entry).isStreamSocket()
               ? I18n.___2("Network connection using a stream socket with TCP/IP as protocol")
               : I18n.___2("Network connection using a datagram socket with UDP/IP as protocol");
    }

    /**
     * Static, so translated once when the class is initialised and shared by all instances.
     */
    private static final String streamText = I18n.___2("TCP/IP");
    private static final String datagramText = I18n.___2("UDP/IP");
    private final TextNode root;
}
