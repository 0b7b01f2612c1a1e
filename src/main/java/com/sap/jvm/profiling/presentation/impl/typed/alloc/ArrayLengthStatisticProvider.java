/*
 * Shows an array length statistic as a table, one row per statistic entry: column 0 holds the
 * entry's key as an array length, the middle columns are the shared bytes-and-objects columns, and
 * the last column is a bytes-per-object value derived from the entry's value.
 */
package com.sap.jvm.profiling.presentation.impl.typed.alloc;

import com.sap.jvm.profiling.i18n.I18n;
import com.sap.jvm.profiling.presentation.typed.entries.NormalArrayLength;
import com.sap.jvm.profiling.presentation.typed.entries.ProviderEntry;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.snapshot.alloc.ArrayLengthStatistic;
import com.sap.jvm.profiling.snapshot.alloc.Elements;
import com.sap.jvm.profiling.snapshot.util.ValueStatistic;
import com.sap.jvm.profiling.snapshot.util.column.Column;

/**
 * A Provider for the {@link ArrayLengthStatistic}.
 */
public final class ArrayLengthStatisticProvider extends AllocationTableProvider<ArrayLengthStatistic> {

	/**
	 * Constructor.
	 * 
	 * @param name
	 *            the resource name of this provider
	 */
	public ArrayLengthStatisticProvider(ResourceName name) {
		// The spec is built inside out: bytes-and-objects columns, then a single-object-size
		// column appended, then the length column prepended, so N base columns give N + 2 in all.
		super(name, I18n._t(I18n.TextType.XTBS, "Array Length Distribution"), "types/array_dimensions.gif",
				ProviderUtils.appendSingleObjectSizeSpec(ProviderUtils.getBytesAndObjectsSpec(name))
						.prepend(I18n._t(I18n.TextType.XCOL, "Length"), I18n._t(I18n.TextType.XTOL, "The array length"),
								8265, NormalArrayLength.class, "array_length"));
	}

	@Override
	public ProviderEntry getEntry(int entryId, int column) {
		if (column == 0) {
			return new NormalArrayLength(statistic.getKey(entryId));
		} else if (column == nrOfColumns - 1) {
			return ProviderUtils.getBytesPerObject(statistic.getValue(entryId));
		} else {
			// Shifting by one maps table column 1 to base column 0, since the length column
			// occupies index 0.
			return ProviderUtils.getEntry(entryId, column - 1, (ValueStatistic) statistic, this);
		}
	}

	@Override
	public Column getColumn(int columnIndex) {
		if (columnIndex == 0) {
			return statistic.getKeyColumn();
		} else if (columnIndex == nrOfColumns - 1) {
			return null;
		} else {
			return ProviderUtils.getColumn((ValueStatistic) statistic, columnIndex - 1);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		return getResourceName().stripLastElement().addElement(new Elements.CreateArrayLengthStatistic());
	}
}
