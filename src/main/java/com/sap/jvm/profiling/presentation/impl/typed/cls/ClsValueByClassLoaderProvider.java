/*
 * Supplies the all-generations class table. Each row is one class, with a type cell, a class cell,
 * total bytes and total objects, then a bytes and objects pair for each of the young, old and perm
 * generations. getEntry builds each cell from the inherited statistic, and getColumn maps the same
 * column indexes onto the statistic's columns. getStatisticName names the statistic that fills the
 * table.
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
import com.sap.jvm.profiling.snapshot.util.column.Column;

public final class ClsValueByClassLoaderProvider extends ClsTableProvider<ClsValueByGenerationStatistic> {

	public ClsValueByClassLoaderProvider(ResourceName resourceName) {
		super(resourceName, I18n._t(I18n.TextType.XTBS, "All Generations"), "views/class_statistic.gif",
				ProviderUtils.getClassStatisticDumpValueSpec(resourceName));

		getColumnSpec().setCompareKeyColumns(1);
	}

	public ProviderEntry getEntry(int index, int columnIndex) {
		if (columnIndex == 0) {
			// Columns 0 and 1 wrap the same row delegate, once as a NormalClassType cell and once
			// as a NormalClass cell.
			return new NormalClassType(statistic.getValue(index).getDelegate());
		} else if (columnIndex == 1) {
			return new NormalClass(statistic.getValue(index).getDelegate());
		} else if (columnIndex == 2) {
			// These are the totals over all generations, passed together with the snapshot byte
			// count and the in-view byte count.
			return NrOfBytes.PROTOTYPE.create(statistic.getValue(index).getSizeOfObjects(),
					statistic.getNrOfBytesBelongingToSnapshot(), statistic.getNrOfBytesInView());
		} else if (columnIndex == 3) {
			return NrOfObjects.PROTOTYPE.create(statistic.getValue(index).getNrOfObjetcs(),
					statistic.getNrOfObjectsBelongingToSnapshot(), statistic.getNrOfObjectsInView());
		} else if (columnIndex == 5) {
			// Generation columns come in pairs, with bytes at the even index and objects at the
			// odd index after it: 4 and 5 for young, 6 and 7 for old, 8 and 9 for perm.
			return NrOfObjects.PROTOTYPE.create(statistic.getValue(index).getNrOfObjetcs(ClassGeneration.YOUNG),
					statistic.getNrOfObjectsBelongingToSnapshot(), statistic.getNrOfObjectsInView());
		} else if (columnIndex == 4) {
			// A generation's byte cell passes the overall size from getValue() with no row index,
			// where the total bytes column passes the snapshot byte count.
			return NrOfBytes.PROTOTYPE.create(statistic.getValue(index).getSizeOfObjects(ClassGeneration.YOUNG),
					statistic.getValue().getSizeOfObjects(), statistic.getNrOfBytesInView());
		} else if (columnIndex == 7) {
			return NrOfObjects.PROTOTYPE.create(statistic.getValue(index).getNrOfObjetcs(ClassGeneration.OLD),
					statistic.getNrOfObjectsBelongingToSnapshot(), statistic.getNrOfObjectsInView());
		} else if (columnIndex == 6) {
			return NrOfBytes.PROTOTYPE.create(statistic.getValue(index).getSizeOfObjects(ClassGeneration.OLD),
					statistic.getValue().getSizeOfObjects(), statistic.getNrOfBytesInView());
		} else if (columnIndex == 9) {
			return NrOfObjects.PROTOTYPE.create(statistic.getValue(index).getNrOfObjetcs(ClassGeneration.PERM),
					statistic.getNrOfObjectsBelongingToSnapshot(), statistic.getNrOfObjectsInView());
		} else if (columnIndex == 8) {
			return NrOfBytes.PROTOTYPE.create(statistic.getValue(index).getSizeOfObjects(ClassGeneration.PERM),
					statistic.getValue().getSizeOfObjects(), statistic.getNrOfBytesInView());
		}
		// Any other index, such as 10 or a negative value, yields no entry.
		return null;
	}

	@Override
	public Column getColumn(int index) {
		// This index mapping follows getEntry: column 0, the type cell, has no column object here.
		if (index == 0) {
			return null;
		} else if (index == 1) {
			return statistic.getKeyColumn();
		} else {
			// Indexes from 2 on are shifted down by two, so index 2 maps to statistic column 0
			// and index 9 to column 7.
			return ProviderUtils.getColumn(statistic, index - 2);
		}
	}

	@Override
	protected ResourceName getStatisticName() {
		// This swaps the last element of this view's resource name for the class statistic value
		// element.
		return getResourceName().stripLastElement().addElement(new Elements.CreateClassStatisticValueStatistic());
	}
}
