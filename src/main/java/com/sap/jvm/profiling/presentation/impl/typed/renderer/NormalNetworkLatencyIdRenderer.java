/*
 * Renders a network roundtrip identifier as decimal text inside the theme decoration for TAG, with
 * a tooltip naming the roundtrip. The constructor builds the decorated root once around a single
 * TextNode; getRenderer and both sizing methods rewrite that node and return the same root, so a
 * returned node shows only the most recent text.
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

    public NormalNetworkLatencyIdRenderer(ModelViewer viewer, RendererThemeImpl theme) {
        super(viewer, theme);

        // Labels for combined, other and skipped roundtrip groups, each with {0} for the count.
        this.setCombinedTexts(I18n.___2("{0} roundtrips"), I18n.___2("{0} other roundtrips"), I18n.___2("{0} skipped roundtrips"));

        this.id = viewer.newTextNode(null);
        this.root = theme.decorate(TAG, viewer, this.id);
    }


    /**
     * {@inheritDoc}
     */
    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
            // Fixed sample of seven digits, one more than getMinimumVersion uses, independent of
            // any entry.
            this.id.setText("1000000");
            return this.root;
    }


    /**
     * {@inheritDoc}
     */
    public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext columnContext) {
        this.id.setText("100000");
        return this.root;
    }

    /**
     * {@inheritDoc}
     */
    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {
        // The cast fails with ClassCastException for other entry types; id 15 renders as "15".
        this.id.setText("" + ((NormalNetworkLatencyId)entry).getId());
        return this.root;
    }


    /**
     * {@inheritDoc}
     */
    public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext columnContext) {

        NormalNetworkLatencyId latency = (NormalNetworkLatencyId)entry;

        // Uses the same id as the cell text, e.g. id 15 gives "Roundtrip 15".
        return this.formatText(I18n.___2("Roundtrip {0}"), latency.getId());
    }

    /**
     * for {@link NormalNetworkLatencyId}
     */
    public static final String TAG = "networkLatency.id";

    /**
     * the text representing the id
     */
    private final TextNode id;

    /**
     * the root node, containing the id
     */
    private final RendererNode root;
}
