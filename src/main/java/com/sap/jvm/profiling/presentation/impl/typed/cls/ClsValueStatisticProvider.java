/*
 * Builds the "All Generations" class table: one row per entry of a ClsValueByGenerationStatistic,
 * split into per-generation object counts and byte sizes. getEntry fixes cells 0 to 9 itself and
 * hands any higher column to ProviderUtils with the statistic cast to ValueStatistic. getColumn
 * uses a different mapping from getEntry, so the two must be changed together.
 */
package com.sap.jvm.profiling.presentation.impl.typed.cls;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClass;
import com.sap.jvm.profiling.presentation.typed.entries.NormalClassType;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfBytes;
import com.sap.jvm.profiling.presentation.typed.entries.NrOfObjects;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.cls.ClassGeneration;
import com.sap.jvm.profiling.snapshot.cls.ClsValueByGenerationStatistic;
import com.sap.jvm.profiling.snapshot.cls.Elements;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * Summarizes the statistical data of a list of classes.
 */
public final class ClsValueStatisticProvider extends ClsTableProvider<ClsValueByGenerationStatistic> {
	
	/**
	 * Creates a provider for summarizing the statistical data of a list of classes.
	 * 
	 * @param resourceName the base resource for this provider.
	 */
	public ClsValueStatisticProvider(ResourceName resourceName) {
		// The column layout comes from ProviderUtils and must match the fixed indices handled in
		// getEntry.
		super(resourceName, I18n._t(I18n.TextType.XTBS, "All Generations"), "views/class_statistic.gif", ProviderUtils.getClassStatisticDumpValueSpec(resourceName));
    }

	/** 
	 * @see com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider#getEntry(int, int)
	 */
	@Override
	public ProviderEntry getEntry(int row, int column) {
		// Columns 0 and 1 both wrap the row's delegate object, once as a class type entry and once
		// as a class entry.
		if (column == 0) {
			return new NormalClassType(statistic.getValue(row).getDelegate());
		}
		if (column == 1) {
			return new NormalClass(statistic.getValue(row).getDelegate());
		}
		if (column == 2) {
			return new NrOfBytes(statistic.getValue(row).getSizeOfObjects());
		}
		// Column 3 uses the overload without a generation; columns 4 to 9 alternate count and size
		// for young, old and perm.
		if (column == 3) {
			return new NrOfObjects(statistic.getValue(row).getNrOfObjetcs());
		}
		if (column == 4) {
			// For example, row 5 in column 4 gives the young-generation object count of value 5.
			return new NrOfObjects(statistic.getValue(row).getNrOfObjetcs(ClassGeneration.YOUNG));
		}
		if (column == 5) {
			return new NrOfBytes(statistic.getValue(row).getSizeOfObjects(ClassGeneration.YOUNG));
		}
		if (column == 6) {
			return new NrOfObjects(statistic.getValue(row).getNrOfObjetcs(ClassGeneration.OLD));
		}
		if (column == 7) {
			return new NrOfBytes(statistic.getValue(row).getSizeOfObjects(ClassGeneration.OLD));
		}
		if (column == 8) {
			return new NrOfObjects(statistic.getValue(row).getNrOfObjetcs(ClassGeneration.PERM));
		}
		if (column == 9) {
			return new NrOfBytes(statistic.getValue(row).getSizeOfObjects(ClassGeneration.PERM));
		}

		// Column 10 and above pass through with the index unchanged. The cast throws
		// ClassCastException if the statistic is not a ValueStatistic.
		return ProviderUtils.getEntry(row, column, (ValueStatistic) statistic, this);
	}

	/** 
	 * @see com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider#getColumn(int)
	 */
	@Override
	public Column getColumn(int index) {
		if (index == 0) {
			return statistic.getKeyColumn();
		}
		// Indices 1 and 2 have no Column object.
		if (index == 1 || index == 2) {
			return null;
		}
		
		// Every later index is shifted down by three. For example, index 3 maps to statistic
		// column 0 and index 5 maps to column 2.
		return ProviderUtils.getColumn((ValueStatistic) statistic, index - 3);
	}

	/** 
	 * @see com.sap.jvm.profiling.presentation.impl.typed.StatisticBasedTableProvider#getStatisticName()
	 */
	@Override
	protected ResourceName getStatisticName() {
		// The statistic is found next to this provider's resource: the last name element is
		// swapped for the value-statistic creation element.
		return getResourceName().stripLastElement().addElement(new Elements.CreateClassStatisticValueStatistic());
	}
}
