/*
 * Shows a flat table of allocation values for called methods grouped by their class loader. Rows
 * are addressed by entry id in the statistic named by getStatisticName. getEntry builds the cell
 * for a row and column, and getColumn returns the column used for that position. Both methods keep
 * the same layout: index 0 is the loader key, and every later index is shifted down by one into
 * the self-and-total columns.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassLoader;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CalledMethodStatisticByClassLoader;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 *
 *	The called method by class loader (flat) provider. Groups the called methods
 *	by their class loader and displays the values in a flat manner.
 *
 */
public final class CalledMethodStatisticByClassLoaderProvider extends AllocationTableProvider<CalledMethodStatisticByClassLoader> {

	public CalledMethodStatisticByClassLoaderProvider(ResourceName resourceName) {
		super(
			resourceName,
			I18n._t(TextType.XTBS, "Class Loaders"),
			"types/class_loader.gif",
			ProviderUtils.getSelfAndTotalSpec(
					resourceName, 
					I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "methods loaded by this class loader"), 
					true, 
					true
			)
			.prepend(I18n._t(TextType.XCOL, "Loader"), I18n._t(TextType.XTOL, "The class loader"), 1, true, NormalClassLoader.class, "class_loader", true, true)
		);
	}


	@Override
	public ProviderEntry getEntry(int entryId, int column) {
		if(column == 0) {
			// Wraps this row's loader key for display.
			return new NormalClassLoader(this.statistic.getKey(entryId));
		} else {
			return ProviderUtils.getEntry(entryId, column - 1, this.statistic, this);
		}
	}
	
	
	@Override
	public Column   getColumn(final int columnIndex) {
		// This mapping must stay in step with getEntry, so that index 2 in both refers to value
		// column 1.
		if(columnIndex == 0) {
			return this.statistic.getKeyColumn();
		} else {
			return ProviderUtils.getColumn(this.statistic, columnIndex - 1);
		}
	}


	@Override
	protected ResourceName getStatisticName() {
		// Strips the provider's own element and appends the statistic element, so the statistic is
		// resolved under the same parent path.
		return this.getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodStatisticByClassLoader());
	}


}
