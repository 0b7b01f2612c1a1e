/*
 * Quantity type for the rate of blocked events per second, with a renderer spec that adds a
 * per-second unit label to the tag, tooltips and axis text, plus a prototype and a factory for new
 * instances.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

/**
 * Its diff tooltip takes three arguments: the diff value, the percentage diff and the other view's
 * value.
 */
public class NrOfBlockedEventsPerSecond extends BaseQuantity<NrOfBlockedEventsPerSecond> {
	
	/**
	 * Renderer specification of the quantity.
	 */
	public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(
		new Tag("nrOfBlockedEventsPerSecond"),
		new Units(I18n.__("Unit|number of blocked events per second", "/s")),
		new SingleToolTip(I18n.___2("{1} blocked events per second")),
		new SnapshotToolTip(I18n.___2("{0} of the snapshot's blocked events rate")),
		new ViewToolTip(I18n.___2("{0} of the view's open  blocked events rate")),
		new ParentToolTip(I18n.___2("{0} of the root's open  blocked events rate")),
		new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's blocked events rate\n{2} in the other view")),
		new AxisToolTip("{0} blocked events per second")
	);
	
	/** Prototype */
	public static final NrOfBlockedEventsPerSecond PROTOTYPE = new NrOfBlockedEventsPerSecond();
	
	/** {@inheritDoc} */
	@Override
	protected NrOfBlockedEventsPerSecond create() {
		// Each call yields a fresh instance distinct from PROTOTYPE.
		return new NrOfBlockedEventsPerSecond();
	}
}
