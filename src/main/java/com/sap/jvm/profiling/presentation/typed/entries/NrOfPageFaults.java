/*
 * Labels the general page-fault count, which NrOfMajorPageFaults and NrOfMinorPageFaults name as
 * their BASE_TYPE. SPEC holds its tag and tooltip texts, and PROTOTYPE and create supply
 * instances.
 */
package com.sap.jvm.profiling.presentation.typed.entries;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.impl.typed.renderer.quantity.BaseQuantityRendererSpec;

public class NrOfPageFaults extends BaseQuantity<NrOfPageFaults> {

	/**
	 * Each text fills {0} with the value, and the diff text also fills {1} and {2}.
	 */
	public static final BaseQuantityRendererSpec SPEC = new BaseQuantityRendererSpec(new Tag("nrOfPageFaults"), new SingleToolTip(I18n.___2("{0} page faults")), new SnapshotToolTip(I18n.___2("{0} of the snapshot's page faults")), new ViewToolTip(
			I18n.___2("{0} of the view's page faults")), new ParentToolTip(I18n.___2("{0} of the root's page faults")), new DiffToolTip(I18n.__("{0} is the diff value, {1} the percentage diff and {2} the other value", "{0}\n{1} of the other view's page faults\n{2} page faults in the other view")), new AxisToolTip("{0} page faults"));

	public static final NrOfPageFaults PROTOTYPE = new NrOfPageFaults();

	@Override
	protected NrOfPageFaults create() {
		return new NrOfPageFaults();
	}
}
