/*
 * Stores a list of GC statistic values as one long column per GcStatisticValueElement constant and
 * rebuilds row objects from them. Column positions are the enum ordinals, so get, fromList and
 * getColumn all address the same slot for a given element. Serialization is a version number
 * followed by the inherited long columns.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValuesColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.List;

/**
 * A column based implementation of {@link GcStatisticValuesColumn}
 */
public class GcStatisticValuesColumnImpl extends LongColumnBase
                                         implements SerializableColumn<GcStatisticValue>, GcStatisticValuesColumn {

	/** serialization version */
	private static final int VERSION = 2;
	/** count of columns */
	private static final int  NR_OF_COLUMNS = GcStatisticValueElement.values().length;
	
	/** the sub columns */
	private LongValueColumnImpl[] columns;

	/**
	 * Constructor
	 */
	public GcStatisticValuesColumnImpl() {
		super(NR_OF_COLUMNS);
		columns = new LongValueColumnImpl[NR_OF_COLUMNS];
		for (int i = 0; i < NR_OF_COLUMNS; i++) {
			// Each view is built from this base and slot index i.
			columns[i] = new LongValueColumnImpl(this, i);
		}
	}

	@Override
	public GcStatisticValue get(int index) {
		// Values are collected in ordinal order, the order GcStatisticValue receives them in.
		long[] elements = new long[NR_OF_COLUMNS];
		for (int colIdx = 0; colIdx < NR_OF_COLUMNS; colIdx++) {
			elements[colIdx] = getValue(colIdx, index);
		}
		
		return new GcStatisticValue(elements);
	}
	
	@Override
	public LongValueColumn getColumn(GcStatisticValueElement element) {
		// The enum ordinal is the column index.
		return getColumn(element.ordinal());
	}

	/**
	 * Returns the n-th statistic column
	 * 
	 * @param columnIdx the column index
	 * @return the n-th column
	 */
	@Override
	public LongValueColumn getColumn(int columnIdx) {
		return columns[columnIdx];
	}
	
	@Override
	public void fromList(List<GcStatisticValue> list) {
		int nrOfRows = list.size();
		long[][] values = setNrOfRows(nrOfRows);
		
		for (int colId = 0; colId < NR_OF_COLUMNS; colId++) {
			values[colId] = new long[nrOfRows];
			
			for (int i = 0; i < nrOfRows; i++) {
				// Each row's value is read by the numeric column index colId.
				values[colId][i] = list.get(i).getElementValue(colId);
			}
			
			convertColumnIfPossible(colId);
		}
	}
	
	@Override
	public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
		// Must mirror write: version, then the columns.
		reader.readVersion(VERSION);
		
		readColumns(reader, reporter);
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		writer.writeVersion(VERSION);
		
		writeColumns(writer, reporter);
	}
}
