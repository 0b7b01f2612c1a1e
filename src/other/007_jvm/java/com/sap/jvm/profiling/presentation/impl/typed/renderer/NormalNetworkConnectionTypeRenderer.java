/*
 * Renders a network connection as one of two labels, chosen by whether the entry is a stream
 * socket, and gives a longer explanation as the tooltip. The labels are static, so they are looked
 * up once when the class initializes. This renderer registers no combined texts and does not
 * override the minimum version.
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
    private static final String streamText = I18n.___2("TCP/IP"); 
    private static final String datagramText = I18n.___2("UDP/IP");

    private final TextNode root;

    public NormalNetworkConnectionTypeRenderer(ModelViewer modelViewer, RendererThemeImpl theme) {
        super();
        this.root = modelViewer.newTextNode(null);
    }

    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
        // Compares the lengths at run time, so the choice stays right whatever text I18n.___2
        // returns. On equal length datagramText wins, because the test is strict.
        root.setText(streamText.length() > datagramText.length() ? streamText : datagramText);
        return root;
    }

    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
        final NormalNetworkConnectionType entryCasted = (NormalNetworkConnectionType) entry;
        // Any entry that is not a stream socket is labelled as datagram; there is no third case.
        root.setText(entryCasted.isStreamSocket() ? streamText : datagramText);
        return root;
    }

    @Override
    public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
        final NormalNetworkConnectionType entryCasted = (NormalNetworkConnectionType) entry;
        // The tooltip uses the same isStreamSocket split as the cell text.
        return entryCasted.isStreamSocket() ? I18n.___2("Network connection using a stream socket with TCP/IP as protocol")
                                            : I18n.___2("Network connection using a datagram socket with UDP/IP as protocol");
    }
}
