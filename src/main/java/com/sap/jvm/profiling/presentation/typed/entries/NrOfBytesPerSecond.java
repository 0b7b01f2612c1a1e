/*
 * Quantity type for byte rates, rendered with byte units relabelled per second and the same
 * maximum lookup as plain byte quantities. A shared prototype and a factory for new instances
 * complete it.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;
import com.sap.jvm.profiling.presentation.typed.ColumnContext;
import com.sap.jvm.profiling.presentation.typed.EntryContext;

/**
 * Unit labels run in six steps from bytes to peta bytes per second, each translated through I18n
 * with an English default.
 */
public class NrOfBytesPerSecond extends BaseQuantity<NrOfBytesPerSecond> {
	
	/**
	 * Renderer specification of the quantity.
	 */
	public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(
		new Tag("nrOfBytes"),
		new ByteUnits(
			I18n.__("Unit|bytes per second", "B/s"),
			I18n.__("Unit|kilo bytes per second", "KB/s"),
			I18n.__("Unit|mega bytes per second", "MB/s"),
			I18n.__("Unit|giga bytes per second", "GB/s"),
			I18n.__("Unit|tera bytes per second", "TB/s"),
			I18n.__("Unit|peta bytes per second", "PB/s")
		),
		new SingleToolTip("{0}"),
		new SnapshotToolTip(I18n.___2("{0} of the snapshot's bytes per second")),
		new ViewToolTip(I18n.___2("{0} of the view's bytes per second")),
		new ParentToolTip(I18n.___2("{0} of the root's bytes per second")),
		new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's bytes per second\n{2} in the other view")),
		new AxisToolTip("{0}")
	) {
		// The maximum is the entry context's byte maximum, the same value NrOfBytes uses; the
		// column context is unused.
		@Override
		public long getMaxFromContext(EntryContext entryContext, ColumnContext columnContext) {
			if (entryContext != null) {
				return entryContext.getMaxBytes();
			}
			// A null entry context gives 0.
			return 0;
		}
	};
	
	/** Prototype */
	public static final NrOfBytesPerSecond PROTOTYPE = new NrOfBytesPerSecond();
	
	/** {@inheritDoc} */
	@Override
	protected NrOfBytesPerSecond create() {
		// Each call builds a new instance rather than returning PROTOTYPE.
		return new NrOfBytesPerSecond();
	}
}
