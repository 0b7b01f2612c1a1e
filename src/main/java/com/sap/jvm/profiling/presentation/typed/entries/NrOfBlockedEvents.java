/*
 * Quantity type for counts of monitor blocked events, pairing a static renderer spec of tag,
 * tooltips and axis label with a prototype instance and a factory for fresh instances.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

/**
 * The type argument is the class itself, so create returns this exact type.
 */
public class NrOfBlockedEvents extends BaseQuantity<NrOfBlockedEvents> {
	
	/**
	 * Renderer specification of the quantity.
	 */
	public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(
		new Tag("nrOfMonitorBlockedEvents"),
		new SingleToolTip(I18n.___2("{0} monitor blocked events")),
		new SnapshotToolTip(I18n.___2("{0} of the snapshot's monitor blocked events")),
		new ViewToolTip(I18n.___2("{0} of the view's monitor blocked events")),
		new ParentToolTip(I18n.___2("{0} of the root's monitor blocked events")),
		new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's monitor blocked events\n{2} events in the other view")),
		new AxisToolTip("{0} blocked events")
	);
	
	/** Prototype */
	public static final NrOfBlockedEvents PROTOTYPE = new NrOfBlockedEvents();
	
	/** {@inheritDoc} */
	@Override
	protected NrOfBlockedEvents create() {
		// Returns a new object on each call instead of the shared PROTOTYPE.
		return new NrOfBlockedEvents();
	}
}
