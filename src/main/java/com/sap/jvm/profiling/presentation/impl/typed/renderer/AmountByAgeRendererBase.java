package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.AmountByAge;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.ModelViewer;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

/**
 * Provides a base class for amount-by-age based renderers for reduced objects
 */
public abstract class AmountByAgeRendererBase extends EntryRendererBase {

    /**
     * Computes the combined age distribution instance for the given entries.
     * 
     * @param entries the entries to compute the distribution for
     * @return the computed distribution
     */
    protected abstract AmountByAge getCombinedDistribution(ProviderEntry[] entries);

    /**
     * The theme is passed to EntryRendererBase; this class keeps no state of its own.
     */
    protected AmountByAgeRendererBase(ModelViewer viewer, RendererThemeImpl theme) {
        super(viewer, theme);
    }

    /**
     * Renders the combined distribution of the given entries.
     */
    @Override
    public final RendererNode getRendererForOtherChildren(ProviderEntry[] entries, EntryContext context,
        ColumnContext columnContext) {
        // Both multi-entry paths merge the entries into one distribution and reuse the
        // single-entry renderer. Subclasses therefore supply only getCombinedDistribution. The
        // methods are final so the paths cannot drift apart.
        return getRenderer(getCombinedDistribution(entries), context, columnContext);
    }

    /**
     * Renders the combined distribution of the given entries.
     */
    @Override
    public final RendererNode getRendererForCombinedItems(ProviderEntry[] entries, EntryContext context,
        ColumnContext columnContext) {
        return getRenderer(getCombinedDistribution(entries), context, columnContext);
    }

    /**
     * Returns the tool tip of the combined distribution of the given entries.
     */
    @Override
    public final String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context,
        ColumnContext columnContext) {
        return getToolTip(getCombinedDistribution(entries), context, columnContext);
    }

    /**
     * Returns the same tool tip as for other children.
     */
    @Override
    public final String getToolTipForCombinedItems(ProviderEntry[] entries, EntryContext context,
        ColumnContext columnContext) {
        // Delegating, rather than repeating the call, keeps the two tool tips identical.
        return getToolTipForOtherChildren(entries, context, columnContext);
    }
}
