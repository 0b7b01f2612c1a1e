/*
 * Defines a page-fault rate with a minimal SPEC, a PROTOTYPE and a create factory.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfPageFaultsPerSecond extends BaseQuantity<NrOfPageFaultsPerSecond> {

	/**
	 * Only a tag, a "/s" unit and an axis tooltip are passed; no single, share or diff tooltips
	 * are given here.
	 */
	public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag("nrOfPageFaultsPerSecond"), new Units(I18n.__("Unit|number of page faults per second", "/s")), new AxisToolTip("{0} page faults per second"));

	public static final NrOfPageFaultsPerSecond PROTOTYPE = new NrOfPageFaultsPerSecond();

	@Override
	protected NrOfPageFaultsPerSecond create() {
		return new NrOfPageFaultsPerSecond();
	}
}
