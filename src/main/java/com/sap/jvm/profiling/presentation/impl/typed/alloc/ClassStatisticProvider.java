/*
 * Exposes a per-class allocation statistic as a table, with a class-type column and a class-name
 * column in front of the shared bytes-and-objects columns from ProviderUtils. Type sits at index 0
 * and name at index 1, and getEntry and getColumn follow that order, passing any higher index on
 * with two subtracted.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.ClassStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ClassStatisticProvider extends AllocationTableProvider<ClassStatistic> {

	public ClassStatisticProvider(final ResourceName resourceName) {
		super(
			resourceName, 
			I18n._t(I18n.TextType.XTBS, "Allocated Objects"), 
			"views/class_statistic.gif", 
			ProviderUtils.getBytesAndObjectsSpec(resourceName).prepend(
				I18n._t(I18n.TextType.XCOL, "Class"),
				I18n._t(I18n.TextType.XTOL, "The class of the allocated object"),
				73,
				NormalClass.class,
				"class_name"
			).prepend(
				I18n._t(I18n.TextType.XCOL, ""),
				I18n._t(I18n.TextType.XTOL, "The type of the allocated object"),
				16385,
				NormalClassType.class,
				"class_type"
			)
		);
	}

	/**
	 * Both leading columns wrap the same statistic key; only the entry class differs.
	 */
	@Override public ProviderEntry getEntry(final int entryId, final int column) {
		if(column == 0) {
			return new NormalClassType(this.statistic.getKey(entryId));
		}
		if(column == 1) {
			return new NormalClass(this.statistic.getKey(entryId));
		}
		// Column 3, for example, reaches ProviderUtils as index 1 of the bytes-and-objects spec.
		return ProviderUtils.getEntry(entryId, column - 2, this.statistic, this);
	}

	@Override public Column getColumn(final int columnIndex) {
		if(columnIndex == 0) {
			// the class type column has no backing statistic column
			return null;
		}
		if(columnIndex == 1) {
			return this.statistic.getKeyColumn();
		}
		return ProviderUtils.getColumn(this.statistic, columnIndex - 2);
	}

	/**
	 * The statistic's name is this provider's resource name with its last element replaced by a
	 * class-statistic creation element.
	 */
	@Override protected ResourceName getStatisticName() {
		return this.getResourceName().stripLastElement().addElement(new Elements.CreateClassStatistic());
	}
}
