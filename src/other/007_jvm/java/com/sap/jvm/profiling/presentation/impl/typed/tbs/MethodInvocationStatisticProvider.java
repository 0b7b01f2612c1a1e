/*
 * Presents the method invocation statistic as a table with the invocation id in column 0 and the
 * self and total value columns from ProviderUtils after it. getEntry and getColumn handle column 0
 * themselves and pass any other index minus one to ProviderUtils, which matches the single id spec
 * prepended in the constructor. getStatisticName replaces the last resource element with the one
 * that creates the underlying statistic.
 */
package com.sap.jvm.profiling.presentation.impl.typed.tbs;

import static com.sap.jvm.profiling.i18n.I18n.__;
import static com.sap.jvm.profiling.i18n.I18n._t;

import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethodInvocationId;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.tbs.Elements;
import com.sap.jvm.profiling.snapshot.tbs.MethodInvocationStatistic;
import com.sap.jvm.profiling.snapshot.util.SelfAndTotalValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class MethodInvocationStatisticProvider extends PerformanceHotspotTableProvider<MethodInvocationStatistic> {

	public MethodInvocationStatisticProvider(ResourceName resourceName) {
		super(resourceName, 
			  _t(TextType.XTBS, "Method Invocations"), 
			  "views/method_invocation_statistic.gif",
			  ProviderUtils.getSelfAndTotalSpec(resourceName, 
					                            __("Entity, ex: total time {0} was running", "this method"), 
					                            false, 
					                            false).prepend(_t(TextType.XCOL, "Id"),
					                                           _t(TextType.XTOL, "The method invocation id"),
					                                           1,
					                                           true,
					                                           NormalMethodInvocationId.class,
					                                           "method_invocation_index", 
					                                           true,
					                                           true));
	}


	@Override
	public ProviderEntry getEntry(int row, int column) {
		if (column == 0) {
			// The cell shows the id stored in the row key, not the row index. Row 3, for example,
			// shows the id of the key at position 3, whatever that id is.
			return new NormalMethodInvocationId(statistic.getKey(row).getId());
		} else {
			return ProviderUtils.getEntry(row, column - 1, (SelfAndTotalValueStatistic) statistic, this);
		}
	}

	@Override
	public Column getColumn(int column) {
		if (column == 0) {
			return ((MethodInvocationStatistic) statistic).getKeyColumn();
		} else {
			return ProviderUtils.getColumn((SelfAndTotalValueStatistic) statistic, column - 1);
		}
	}
	
	@Override
	protected ResourceName getStatisticName() {
		// stripLastElement removes this provider's own creation element before the statistic's
		// element is added, so both names share the same parent path.
		return getResourceName().stripLastElement().
				addElement(new Elements.CreateMethodInvocationStatistic());
	}

}
