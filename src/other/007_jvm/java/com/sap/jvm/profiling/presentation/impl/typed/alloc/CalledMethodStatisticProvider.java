/*
 * Shows a flat table of allocation values for each called method. Rows are addressed by entry id
 * in the statistic named by getStatisticName. getEntry builds each cell and getColumn returns the
 * column for each position. Both put the method key at index 0 and shift the self-and-total values
 * by one.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalMethod;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CalledMethodStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 *
 *	The called method (flat) provider. Iterates over the list of all called methods
 *	and displays the values in a flat manner.
 *
 */
public final class CalledMethodStatisticProvider extends AllocationTableProvider<CalledMethodStatistic> {

	public CalledMethodStatisticProvider(ResourceName resourceName) {
		super(
			resourceName,
			I18n._t(TextType.XTBS, "Methods (Flat)"),
			"views/method_statistic_called.png",
			ProviderUtils.getSelfAndTotalSpec(
					resourceName, 
					I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "this method"), 
					false, 
					true
			)
			.prepend(I18n._t(TextType.XCOL, "Method"), I18n._t(TextType.XTOL, "The method name"), 1, true, NormalMethod.class, "method", true, true)
		);
	}


	@Override
	public ProviderEntry getEntry(int entryId, int column) {
		if(column == 0) {
			// Wraps this row's method key for display.
			return new NormalMethod(this.statistic.getKey(entryId));
		} else {
			return ProviderUtils.getEntry(entryId, column - 1, this.statistic, this);
		}
	}
	
	
	@Override
	public Column   getColumn(final int columnIndex) {
		// This mapping must stay in step with getEntry, so that index 1 in both refers to value
		// column 0.
		if(columnIndex == 0) {
			return this.statistic.getKeyColumn();
		} else {
			return ProviderUtils.getColumn(this.statistic, columnIndex - 1);
		}
	}


	@Override
	protected ResourceName getStatisticName() {
		// Strips the provider's own element and appends the method statistic element, keeping the
		// rest of the path.
		return this.getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodStatistic());
	}

}
