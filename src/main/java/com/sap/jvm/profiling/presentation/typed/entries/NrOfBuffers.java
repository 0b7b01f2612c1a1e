/*
 * Quantity type for buffer counts, defining the renderer spec with buffer tooltips, a shared
 * prototype and a factory method.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfBuffers extends BaseQuantity<NrOfBuffers> {

	/**
	 * The diff tooltip's three placeholders are the diff, the percentage diff and the other view's
	 * buffer count.
	 */
	public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(
		new Tag("nrOfClasses"),
		new SingleToolTip(I18n.___2("{0} buffers")),
		new SnapshotToolTip(I18n.___2("{0} of the snapshot's buffers")),
		new ViewToolTip(I18n.___2("{0} of the view's buffers")),
		new ParentToolTip(I18n.___2("{0} of the root's buffers")),
		new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's buffers\n{2} buffers in the other view")),
		new AxisToolTip("{0} buffers")
	);
	
	/** Prototype */
	public static final NrOfBuffers PROTOTYPE = new NrOfBuffers();
	
	/** {@inheritDoc} */
	@Override
	protected NrOfBuffers create() {
		// Returns a new instance each time, never PROTOTYPE.
		return new NrOfBuffers();
	}
}
