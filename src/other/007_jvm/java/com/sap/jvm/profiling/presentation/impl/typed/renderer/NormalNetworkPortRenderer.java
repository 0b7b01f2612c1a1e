/*
 * Renders a network port number as plain decimal text in one undecorated text node, which is also
 * the returned root. It registers no combined texts, and the tooltip repeats the same number
 * without any label.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkPort;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class NormalNetworkPortRenderer extends EntryRendererBase {
    private final TextNode root;

    public NormalNetworkPortRenderer(ModelViewer modelViewer, RendererThemeImpl theme) {
        super();
        this.root = modelViewer.newTextNode(null);
    }

    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
        // 65535 is the largest value a 16-bit port can hold, so it is the widest port text.
        root.setText("65535"); //$NON-NLS-1$
        return root;
    }

    @Override
    public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
        // Single-digit sample, the narrowest possible port text.
        root.setText("0"); //$NON-NLS-1$
        return root;
    }

    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
        final int port = ((NormalNetworkPort) entry).getPort();
        // Concatenating with "" turns the int into its decimal string, so 8080 becomes "8080".
        root.setText("" + port); //$NON-NLS-1$
        return root;
    }

    @Override
    public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
        final int port = ((NormalNetworkPort) entry).getPort();
        return "" + port; //$NON-NLS-1$
    }
}
