/*
 * Renders a G1 young-list target selection reason. The constructor builds one alternate node with
 * a text node for each GcG1YoungListTargetSelReason constant's short description, and an entry is
 * shown by selecting its enum ordinal. That single node is returned as both the maximum and
 * minimum version and by every getRenderer call. Each render mutates the shared selection, so a
 * caller must use the node before rendering the next entry. Summarized entries wrap it with a
 * count, and tooltips use the long description.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.memory.event.GcG1YoungListTargetSelReason;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.GcG1YoungListTargetSelReasonEntry;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.AlternateNode;
import com.sap.jvm.profiling.viewer.renderer.RendererInfo;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

public final class GcG1YoungListTargetSelReasonEntryRenderer extends EntryRendererBase {

    /**
     * Children are indexed by reason ordinal, and the array comes from values(), which returns
     * constants in declaration order.
     */
    private final AlternateNode<?> allReasons;

    public GcG1YoungListTargetSelReasonEntryRenderer(ModelViewer viewer, RendererThemeImpl theme) {
        super(viewer, theme);

        GcG1YoungListTargetSelReason[] reasons = GcG1YoungListTargetSelReason.values();
        RendererNode[] rawTexts = new RendererNode[reasons.length];
        for ( int i = 0 ; i < reasons.length ; ++i ) {
            rawTexts[i] = viewer.newTextNode(reasons[i].getShortDescription());
        }
        // Initially selects index 0, the first declared reason.
        this.allReasons = viewer.newAlternateNode(0, rawTexts);
    }

    @Override
    public RendererNode getMaximumVersion(RendererInfo info, EntryContext context, ColumnContext column) {
        return this.allReasons;
    }

    @Override
    public RendererNode getMinimumVersion(RendererInfo info, EntryContext context, ColumnContext column) {
        return this.allReasons;
    }

    @Override
    public RendererNode getRenderer(ProviderEntry entry, EntryContext context, ColumnContext column) {
        // Mutates shared state: the node reflects this entry only until the next render call
        // selects another reason.
        allReasons.setSelected(((GcG1YoungListTargetSelReasonEntry)entry).getReason().ordinal());
        return this.allReasons;
    }

    @Override
    public String getToolTip(ProviderEntry entry, EntryContext context, ColumnContext column) {
        return ((GcG1YoungListTargetSelReasonEntry)entry).getReason().getLongDescription();
    }

    @Override
    public RendererNode getRendererForSummarizedEntry(ProviderEntry entry, EntryContext context, ColumnContext column, long countInTotal) {
        GcG1YoungListTargetSelReasonEntry reason = (GcG1YoungListTargetSelReasonEntry)entry;
        allReasons.setSelected(reason.getReason().ordinal());
        // The new multi-child node reuses the shared allReasons node, so a later setSelected call
        // also changes what this summary displays.
        return viewer.newMultiChildNode(new RendererNode[] {
                allReasons,
                viewer.newTextNode(I18n._s("{0}: {1}", new Object[] {"",""})),
                viewer.newAlignNode(1,viewer.newTextNode(I18n._ss("{0} a number of times", "{0} × ",new Object[] {countInTotal})))
        });
    }


    @Override
    public String getTooltTipForSummarizedEntry(ProviderEntry entry, EntryContext context, ColumnContext column, long countInTotal) {
        GcG1YoungListTargetSelReasonEntry reason = (GcG1YoungListTargetSelReasonEntry)entry;
        // Example: a count of 12 produces "12 selections of young gen target length because of:"
        // and then the reason's long description on a new line.
        return I18n._s("{0} selections of young gen target length because of:\n{1}",new Object[] {countInTotal,reason.getReason().getLongDescription()});
    }
}
