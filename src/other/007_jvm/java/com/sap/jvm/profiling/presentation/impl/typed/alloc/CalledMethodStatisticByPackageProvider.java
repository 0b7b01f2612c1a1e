/*
 * Shows a flat table of allocation values for called methods grouped by package. getEntry and
 * getColumn use one layout: index 0 is the package key, and every later index is shifted down by
 * one into the self-and-total value columns. getStatisticName names the statistic whose rows are
 * addressed by entry id.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalPackage;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CalledMethodStatisticByPackage;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 *
 *	The called method by package (flat) provider. Groups the called methods
 *	by their package and displays the values in a flat manner.
 *
 */
public final class CalledMethodStatisticByPackageProvider extends AllocationTableProvider<CalledMethodStatisticByPackage> {

	public CalledMethodStatisticByPackageProvider(ResourceName resourceName) {
		super(
			resourceName,
			I18n._t(TextType.XTBS, "Packages (Flat)"),
			"types/package.gif",
			ProviderUtils.getSelfAndTotalSpec(
					resourceName, 
					I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "methods in this package"), 
					true, 
					true
			)
			.prepend(I18n._t(TextType.XCOL, "Package"), I18n._t(TextType.XTOL, "The package"), 1, true, NormalPackage.class, "package", true, true)
		);
	}

	
	@Override
	public ProviderEntry getEntry(int entryId, int column) {
		if(column == 0) {
			// Wraps this row's package key for display.
			return new NormalPackage(this.statistic.getKey(entryId));
		} else {
			return ProviderUtils.getEntry(entryId, column - 1, this.statistic, this);
		}
	}
	
	
	@Override
	public Column   getColumn(final int columnIndex) {
		// This mapping must match getEntry's, so that index 3 in both refers to value column 2.
		if(columnIndex == 0) {
			return this.statistic.getKeyColumn();
		} else {
			return ProviderUtils.getColumn(this.statistic, columnIndex - 1);
		}
	}


	@Override
	protected ResourceName getStatisticName() {
		// Strips the provider's own element and appends the package statistic element, keeping the
		// rest of the path.
		return this.getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodStatisticByPackage());
	}

}
