/*
 * Shows a flat blocking statistic keyed by the calling method, with the method in column 0 ahead
 * of the shared blocking self-and-total spec, which is requested with its final flag set to true.
 * getEntry and getColumn treat column 0 as the key and subtract one from every later index before
 * delegating to ProviderUtils, so any new prepended column must be matched in both methods. The
 * statistic is named by swapping the last resource-name element for a calling-method statistic
 * element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingMethodStatistic;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockingCallingMethodStatisticProvider extends SynchronizationTableProvider<BlockingCallingMethodStatistic> {

	public BlockingCallingMethodStatisticProvider(final ResourceName resourceName) {
		super(
			resourceName, 
			I18n._t(I18n.TextType.XTBS, "Blocking Calling Methods (Flat)"),
			"views/method_statistic_calling.png",
			ProviderUtils.getBlockingSelfAndTotalSpec(resourceName, 
					I18n.__("Entity, ex: total time {0} was running", "this method"),
					I18n.__("blocked Entity, ex: something was blocking {0}", "another method"), true)
			.prepend(
					I18n._t(I18n.TextType.XCOL, "Method"), 
					I18n._t(I18n.TextType.XTOL, "The method name"), 
					1, true, NormalMethod.class, "method", true, true));
	}

	@Override
	public ProviderEntry getEntry(final int row, final int column) {
		if (column == 0) {
			return new NormalMethod(this.statistic.getKey(row));
		} else {
			// For example, table column 2 is read as spec column 1.
			return ProviderUtils.getEntry(row, column - 1, this.statistic, this);
		}
	}

	@Override
	public Column getColumn(final int columnNumber) {
		if (columnNumber == 0) {
			return ((BlockingCallingMethodStatistic) this.statistic).getKeyColumn();
		} else {
			return ProviderUtils.getColumn(columnNumber - 1, this.statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCallingMethodStatistic());
	}
}
