/*
 * Shows a flat table of allocation values for called methods grouped by their class. Two key
 * columns come before the values: the class type and the class name, both built from the same row
 * key. getEntry and getColumn share this layout. getStatisticName points the base class at the
 * statistic whose rows are read by entry id.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.i18n.I18n.TextType;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.CalledMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 *
 *	The called method by class (flat) provider. Groups the called methods
 *	by their class and displays the values in a flat manner.
 *
 */
public final class CalledMethodStatisticByClassProvider extends AllocationTableProvider<CalledMethodStatisticByClass> {

	public CalledMethodStatisticByClassProvider(ResourceName resourceName) {
		// The second prepend adds the class type column. getEntry treats it as column 0 and the
		// class name as column 1, so every value column is shifted by two.
		super(
			resourceName,
			I18n._t(TextType.XTBS, "Classes"),
			"views/class_statistic.gif",
			ProviderUtils.getSelfAndTotalSpec(
					resourceName, 
					I18n.__("Entity, ex: ... affected by {0}, ... time spent in {0}", "methods of this class"), 
					true, 
					true
			)
			.prepend(I18n._t(TextType.XCOL, "Class"), I18n._t(TextType.XTOL, "The class name"), 1, true, NormalClass.class, "class_name", true, true)
			.prepend(I18n._t(TextType.XCOL, ""), I18n._t(TextType.XTOL, "The type of the class"), 1, false, NormalClassType.class, "class_type", false, false)
		);
	}


	@Override
	public ProviderEntry getEntry(int entryId, int column) {
		if(column == 0) {
			// Columns 0 and 1 wrap the same key, once as its type and once as its name.
			return new NormalClassType(this.statistic.getKey(entryId));
		} else if(column == 1) {
			return new NormalClass(this.statistic.getKey(entryId));
		} else {
			// The offset of two means, for example, that display column 4 reads value column 2.
			return ProviderUtils.getEntry(entryId, column - 2, this.statistic, this);
		}
	}


	@Override
	public Column   getColumn(final int columnIndex) {
		if(columnIndex == 0) {
			// The type column has no statistic column behind it here, so callers get null for
			// index 0 and must handle it.
			return null;
		} else if(columnIndex == 1) {
			return this.statistic.getKeyColumn();
		} else {
			return ProviderUtils.getColumn(this.statistic, columnIndex - 2);
		}
	}


	@Override
	protected ResourceName getStatisticName() {
		// The statistic is resolved under the same parent path as this provider, with only its
		// last element replaced.
		return this.getResourceName().stripLastElement().addElement(new Elements.CreateCalledMethodStatisticByClass());
	}

}
