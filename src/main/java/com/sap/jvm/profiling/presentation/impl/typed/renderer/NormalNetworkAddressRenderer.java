/*
 * Renders a network address as plain text with no theme decoration, the TextNode itself serving as
 * root. getRenderer and getToolTip apply the same rule: an unknown address on a non-local endpoint
 * shows the "<unconnected>" placeholder, anything else shows the address text. Every call
 * overwrites the one TextNode, so a returned node reflects only the latest call.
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

    public NormalNetworkAddressRenderer(ModelViewer viewer, RendererThemeImpl theme) {

        super(viewer, theme);

        // All three group labels are the same pattern, so combined, other and skipped groups read
        // alike.
        setCombinedTexts(I18n.___2("{0} addresses"),
                         I18n.___2("{0} addresses"),
                         I18n.___2("{0} addresses"));

        this.root = viewer.newTextNode(null);
    }


    public final RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {

        // The full uncompressed IPv6 form, 39 characters, serves as the long sample;
        // getMinimumVersion uses the two-character "::".
        this.root.setText("0000:0000:0000:0000:0000:0000:0000:0000");

        return this.root;
    }


    public final RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {

        this.root.setText("::");

        return this.root;
    }


    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {

        NormalNetworkAddress normalAddress = ((NormalNetworkAddress) entry);

        // Both conditions are needed: an unknown address on a local endpoint still falls through
        // and shows its own address text.
        if (IpAddressUtil.isUnknown(normalAddress.getAddress()) && normalAddress.isLocal() == false) {
            this.root.setText(this.unknownRemoteAddress);
        } else {
            this.root.setText(normalAddress.getAddress().getAddress());
        }

        return this.root;
    }


    public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {

        NormalNetworkAddress normalAddress = ((NormalNetworkAddress) entry);

        if (IpAddressUtil.isUnknown(normalAddress.getAddress()) && normalAddress.isLocal() == false) {
            return this.unknownRemoteAddress;
        }

        return normalAddress.getAddress().getAddress();
    }


    /**
     * Instance field initialised before the constructor body runs, so it is translated once per
     * renderer.
     */
    private final String unknownRemoteAddress = I18n.___2("<unconnected>");
    private final TextNode root;

}
