/*
 * Renders a network latency roundtrip id as decimal text in one shared text node decorated under
 * the networkLatency.id tag, without an align wrapper. Each render method overwrites that node and
 * returns the same root, so a returned node shows only the latest text. Combined rows use
 * roundtrip count patterns, and the tooltip names the roundtrip.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.NormalNetworkLatencyId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;
import com.sap.jvm.profiling.viewer.renderer.TextNode;

public final class NormalNetworkLatencyIdRenderer extends EntryRendererBase {
    public static final String TAG = "networkLatency.id"; //$NON-NLS-1$

    private final TextNode id;
    private final RendererNode root;

    public NormalNetworkLatencyIdRenderer(ModelViewer modelViewer, RendererThemeImpl theme) {
        super();

        setCombinedTexts(I18n.___2("{0} roundtrips"), I18n.___2("{0} other roundtrips"), I18n.___2("{0} skipped roundtrips"),
                modelViewer);

        this.id = modelViewer.newTextNode(null);
        // The decorated node, not id itself, is the root; id is kept so that its text can be
        // changed later.
        this.root = theme.decorate(TAG, modelViewer, id);
    }

    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
        // Fixed seven-digit sample; the minimum sample below has six digits.
        id.setText("1000000"); //$NON-NLS-1$
        return root;
    }

    @Override
    public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
        id.setText("100000"); //$NON-NLS-1$
        return root;
    }

    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
        final NormalNetworkLatencyId networkLatencyId = (NormalNetworkLatencyId) entry;
        // A roundtrip id of 25 is shown as "25".
        id.setText(String.valueOf(networkLatencyId.getId()));
        return root;
    }

    @Override
    public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
        final NormalNetworkLatencyId networkLatencyId = (NormalNetworkLatencyId) entry;
        return I18n.___3("Roundtrip {0}", networkLatencyId.getId()); //$NON-NLS-1$
    }

}
