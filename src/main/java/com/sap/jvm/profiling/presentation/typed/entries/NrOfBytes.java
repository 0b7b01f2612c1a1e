/*
 * Quantity type for byte amounts, whose renderer spec uses the default byte units and takes its
 * maximum from the entry context's largest byte value.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

public class NrOfBytes extends BaseQuantity<NrOfBytes> {
	
	/**
	 * Renderer specification of the quantity.
	 */
	public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(
		new Tag("nrOfBytes"),
		new ByteUnits(),
		new SingleToolTip("{0}"),
		new SnapshotToolTip(I18n.___2("{0} of the snapshot's bytes")),
		new ViewToolTip(I18n.___2("{0} of the view's bytes")),
		new ParentToolTip(I18n.___2("{0} of the root's bytes")),
		new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's bytes\n{2} in the other view")),
		new AxisToolTip("{0}")
	) {
		// Overridden in an anonymous subclass of the spec so the maximum comes from the entry
		// context; the column context is ignored.
		@Override
		public long getMaxFromContext(EntryContext entryContext, ColumnContext columnContext) {
			if (entryContext != null) {
				return entryContext.getMaxBytes();
			}
			// Without an entry context the maximum is 0.
			return 0;
		}
	};
	
	/** Prototype */
	public static final NrOfBytes PROTOTYPE = new NrOfBytes();
	
	/** {@inheritDoc} */
	@Override
	protected NrOfBytes create() {
		// Returns a fresh instance on each call, not PROTOTYPE.
		return new NrOfBytes();
	}
}
