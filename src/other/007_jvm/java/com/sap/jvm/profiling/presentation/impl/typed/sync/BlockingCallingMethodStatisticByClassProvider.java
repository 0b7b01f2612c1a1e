/*
 * Shows a blocking statistic keyed by class, with two key columns, class type then class name,
 * ahead of the shared blocking self-and-total spec. The name column is prepended first and the
 * type column, which has an empty header, second, so type sits at index 0 and name at index 1.
 * Both columns render the same row key. getEntry and getColumn subtract two from every later index
 * before delegating to ProviderUtils. The statistic is named by swapping the last resource-name
 * element for a class calling-method statistic element.
 */
package com.sap.jvm.profiling.presentation.impl.typed.sync;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.sync.BlockingCallingMethodStatisticByClass;
import com.sap.jvm.profiling.snapshot.sync.Elements;
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class BlockingCallingMethodStatisticByClassProvider extends SynchronizationTableProvider<BlockingCallingMethodStatisticByClass> {

	public BlockingCallingMethodStatisticByClassProvider(final ResourceName resourceName) {
		super(
			resourceName, 
			I18n._t(I18n.TextType.XTBS, "Blocking Classes"), 
			"views/class_statistic.gif", 
			ProviderUtils.getBlockingSelfAndTotalSpec(resourceName,
					I18n.__("Entity, ex: total time {0} was running", "any method of this class"),
					I18n.__("blocked Entity, ex: something was blocking {0}", "another method"), true)
				.prepend(
						I18n._t(I18n.TextType.XCOL, "Class"), 
						I18n._t(I18n.TextType.XTOL, "The class name"), 
						1, true, NormalClass.class, "class_name", true, true)
				.prepend(
						I18n._t(I18n.TextType.XCOL, ""), 
						I18n._t(I18n.TextType.XTOL, "The type of the class"), 
						1, false, NormalClassType.class, "class_type", false, false)
			);
	}

	@Override
	public ProviderEntry getEntry(final int row, final int column) {
		if (column == 0) {
			return new NormalClassType(this.statistic.getKey(row));
		} else if (column == 1) {
			return new NormalClass(this.statistic.getKey(row));
		} else {
			return ProviderUtils.getEntry(row, column - 2, this.statistic, this);
		}
	}

	@Override
	public Column getColumn(final int columnNumber) {
		if (columnNumber == 0) {
			// The type column has no backing Column, so null is returned for it, while column 1
			// returns the key column.
			return null;
		} else if (columnNumber == 1) {
			return ((BlockingCallingMethodStatisticByClass) this.statistic).getKeyColumn();
		} else {
			return ProviderUtils.getColumn(columnNumber - 2, this.statistic);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().addElement(new Elements.CreateBlockingCallingMethodStatisticByClass());
	}
}
