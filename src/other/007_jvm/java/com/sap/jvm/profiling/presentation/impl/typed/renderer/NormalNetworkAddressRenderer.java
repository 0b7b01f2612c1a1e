/*
 * Renders a network address as text and shows a localized "<unconnected>" label instead for remote
 * addresses that IpAddressUtil reports as unknown. The cell text and the tooltip apply the same
 * test, so both agree for any entry. One undecorated text node is shared by all render calls and
 * is also the returned root.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.net.event.IpAddressUtil;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkAddress;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class NormalNetworkAddressRenderer extends EntryRendererBase {
    private final TextNode root;
    /**
     * Computed per instance at construction and reused by both getRenderer and getToolTip.
     */
    private final String unknownRemoteAddress = I18n.___2("<unconnected>"); //$NON-NLS-1$

    public NormalNetworkAddressRenderer(ModelViewer modelViewer, RendererThemeImpl theme) {
        super();
        // All three combined-text patterns are identical, so plain, other and skipped groups read
        // alike.
        setCombinedTexts(I18n.___2("{0} addresses"), I18n.___2("{0} addresses"), I18n.___2("{0} addresses"), modelViewer);
        this.root = modelViewer.newTextNode(null);
    }

    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
        // The fully written IPv6 form, 39 characters long, which is the longest textual shape of
        // an address.
        root.setText("0000:0000:0000:0000:0000:0000:0000:0000"); //$NON-NLS-1$
        return root;
    }

    @Override
    public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
        // Two characters, the shortest IPv6 text.
        root.setText("::"); //$NON-NLS-1$
        return root;
    }

    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
        final NormalNetworkAddress entryCasted = (NormalNetworkAddress) entry;
        // Both conditions are needed: an unknown address on a local entry still shows its own text
        // from getAddress().
        if (IpAddressUtil.isUnknown(entryCasted.getAddress()) && !entryCasted.isLocal()) {
            root.setText(unknownRemoteAddress);
        } else {
            root.setText(entryCasted.getAddress().getAddress());
        }
        return root;
    }

    @Override
    public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
        final NormalNetworkAddress entryCasted = (NormalNetworkAddress) entry;
        if (IpAddressUtil.isUnknown(entryCasted.getAddress()) && !entryCasted.isLocal()) {
            return unknownRemoteAddress;
        }
        return entryCasted.getAddress().getAddress();
    }

}
