/*
 * Renders GC cause cells as text in a table column. One aligned text node is built per GcCause
 * when the renderer is created, and these nodes are indexed by the enum ordinal. A single cell
 * reuses its prebuilt node. A summarized cell combines that node with a repeat count, and tooltips
 * show the cause's long description.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcCause;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.GcCauseEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.AlternateNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

public final class GcCauseEntryRenderer extends EntryRendererBase {

    /**
     * Alternate node over all cause texts; the viewer is given this node for both size queries.
     */
    private final AlternateNode<?> allCauses;
    /**
     * Indexed by GcCause ordinal, so the array matches the enum's order as it was when the
     * constructor ran.
     */
    private final RendererNode[] rawTexts;

    public GcCauseEntryRenderer(ModelViewer viewer, RendererThemeImpl theme) {
        super(viewer, theme);

        GcCause[] causes = GcCause.values();

        rawTexts = new RendererNode[causes.length];

        for (int i = 0; i < causes.length; i++) {
            rawTexts[i] = viewer.newAlignNode(1,
                    viewer.newTextNode(causes[i].getShortDescrDisplay()));
        }

        allCauses = viewer.newAlternateNode(0, rawTexts);
    }

    @Override
    public RendererNode getMaximumVersion(RendererInfo rendererInfo, EntryContext entryContext,
            ColumnContext activeColumn) {
        // Returning the node that holds every cause's text lets the column be sized against all
        // possible causes rather than the current one.
        return allCauses;
    }

    @Override
    public RendererNode getMinimumVersion(RendererInfo rendererInfo, EntryContext entryContext,
            ColumnContext activeColumn) {
        return allCauses;
    }

    @Override
    public RendererNode getRenderer(ProviderEntry entry, EntryContext entryContext, ColumnContext activeColumn) {
        // Looks up the prebuilt node by ordinal, so no nodes are allocated per cell.
        return rawTexts[((GcCauseEntry) entry).getCause().ordinal()];
    }

    @Override
    public String getToolTip(ProviderEntry entry, EntryContext entryContext, ColumnContext activeColumn) {
        return ((GcCauseEntry) entry).getCause().getLongDescrDisplay();
    }

    @Override
    public RendererNode getRendererForSummarizedEntry(ProviderEntry entry, EntryContext entryContext,
            ColumnContext activeColumn, long summarized) {
        GcCauseEntry cause = (GcCauseEntry) entry;
        // Composes the cause text, a separator text and a right-aligned count such as "5 × " into
        // one node.
        return viewer.newMultiChildNode(rawTexts[cause.getCause().ordinal()],
                viewer.newTextNode(I18n._s("{0}: {1}", "", "")),
                viewer.newAlignNode(1, viewer
                        .newTextNode(I18n._ss("{0} a number of times", "{0} × ", summarized))));
    }

    @Override
    public String getTooltTipForSummarizedEntry(ProviderEntry entry, EntryContext entryContext,
            ColumnContext activeColumn, long summarized) {
        GcCauseEntry cause = (GcCauseEntry) entry;

        // The count is the first argument, and the cause's long description follows on a new line.
        return I18n._s("{0} GCs triggered by:\n{1}", summarized, // Args
                cause.getCause().getLongDescrDisplay());
    }
}
