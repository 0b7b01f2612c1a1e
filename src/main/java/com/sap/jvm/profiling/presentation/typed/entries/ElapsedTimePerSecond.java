package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

/**
 * Quantity representing the elapsed time per second. This class provides a renderer in addition to a
 * {@link BaseQuantity}.
 */
public class ElapsedTimePerSecond extends BaseQuantity<ElapsedTimePerSecond> {
	/**
	 * Renderer specification for this instance.
	 */
	public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(
			new Tag("elapsedTimePerSecond"),
			new DurationUnits(CpuTimePerSecond.UNITS),
			new SingleToolTip(I18n.___2("{0} elapsed time")),
			new SnapshotToolTip(I18n.___2("{0} of the snapshot's elapsed time per second")),
			new ViewToolTip(I18n.___2("{0} of the view's elapsed time per second")),
			new ParentToolTip(I18n.___2("{0} of the root's elapsed time per second")),
			new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value",
									"{0}\n{1} of the other view's elapsed time per second\n{2} elapsed time in the other view")),
			new AxisToolTip("{1} elapsed time")
	);

	/**
	 * Prototype instance.
	 */
	public static final ElapsedTimePerSecond PROTOTYPE = new ElapsedTimePerSecond();

	/**
	 * DiffEntryUtils looks up the PROTOTYPE field above reflectively by that exact name, so it
	 * must keep its name and stay static. create returns a new instance of this class on every
	 * call.
	 */
	@Override
	protected ElapsedTimePerSecond create() {
		return new ElapsedTimePerSecond();
	}
}
