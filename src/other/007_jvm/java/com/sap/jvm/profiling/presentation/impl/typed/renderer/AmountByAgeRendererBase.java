/*
 * Renders a group of age-distribution entries as one merged value. Each cell or tooltip call for
 * "other children" or "combined items" first asks the subclass to merge the entries into a single
 * AmountByAge. It then passes that merged entry to the ordinary single-entry getRenderer or
 * getToolTip. These four final methods replace the text-based group fallbacks of the base class,
 * while skipped children still use them.
 */
package com.sap.jvm.profiling.presentation.impl.typed.renderer;

import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;
import com.sap.jvm.profiling.presentation.typed.entries.AmountByAge;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.viewer.renderer.RendererNode;

public abstract class AmountByAgeRendererBase extends EntryRendererBase {

	/**
	 * Called once per group call below; the returned distribution is then treated exactly like one
	 * ordinary entry.
	 */
	protected abstract AmountByAge getCombinedDistribution(ProviderEntry[] entries);
	
	public final RendererNode getRendererForOtherChildren(ProviderEntry[] entries, EntryContext context,
			ColumnContext columnContext) {
		return getRenderer(getCombinedDistribution(entries), context, columnContext);
	}
	
	public final RendererNode getRendererForCombinedItems(ProviderEntry[] entries, EntryContext context,
			ColumnContext columnContext) {
		return getRenderer(getCombinedDistribution(entries), context, columnContext);
	}
	
	public final String getToolTipForOtherChildren(ProviderEntry[] entries, EntryContext context,
			ColumnContext columnContext) {
		return getToolTip(getCombinedDistribution(entries), context, columnContext);
	}
	
	public final String getToolTipForCombinedItems(ProviderEntry[] entries, EntryContext context,
			ColumnContext columnContext) {
		// Combined items reuse the other-children tooltip, so both show the tooltip of the same
		// merged distribution.
		return getToolTipForOtherChildren(entries, context, columnContext);
	}
	
}
