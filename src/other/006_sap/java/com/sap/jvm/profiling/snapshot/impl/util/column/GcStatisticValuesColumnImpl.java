/*
 * Stores GC statistic records column by column, one long column per GcStatisticValueElement
 * constant, using the constant's ordinal as the column index. fromList fills every column from a
 * record list, get rebuilds the record at a row, and read and write stream a version followed by
 * the base's long columns.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValuesColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.List;

public class GcStatisticValuesColumnImpl extends LongColumnBase implements SerializableColumn<GcStatisticValue>, GcStatisticValuesColumn {
	/**
	 * Written before the columns and checked by read before any column is read.
	 */
	private final static int VERSION=2;
	/**
	 * Adding or reordering enum constants changes this count and which column each constant maps
	 * to.
	 */
	private final static int NR_OF_COLUMNS=GcStatisticValueElement.values().length;
	
	private LongValueColumnImpl[] columns;
	
	public GcStatisticValuesColumnImpl() {
		super(NR_OF_COLUMNS);
		
		// View i reads base column i, so columns[i] belongs to the constant with ordinal i.
		columns = new LongValueColumnImpl[NR_OF_COLUMNS];
		for(int i=0; i<NR_OF_COLUMNS; i++) {
			columns[i] = new LongValueColumnImpl(this, i);
		}		
	}
	
	@Override
	public GcStatisticValue get(final int index) {
		long[] valueData = new long[NR_OF_COLUMNS];
		for(int colIdx=0; colIdx < NR_OF_COLUMNS; colIdx++) {
			// Values are gathered in ordinal order, the order GcStatisticValue's constructor
			// receives them.
			valueData[colIdx] = getValue(colIdx, index);			
		}
		return new GcStatisticValue(valueData);
	}

	@Override
	public LongValueColumn getColumn(final GcStatisticValueElement element) {
		return getColumn(element.ordinal());
	}

	@Override
	public LongValueColumn getColumn(final int columnIdx) {
		return columns[columnIdx];
	}
	
	public void fromList(final List<GcStatisticValue> list) {
		int nrOfRows = list.size();
		// Allocates rows in the base; each column is fully filled before convertColumnIfPossible
		// is called on it.
		long[][] values = this.setNrOfRows(nrOfRows);
		for (int colId = 0; colId < NR_OF_COLUMNS; colId++) {
			values[colId] = new long[nrOfRows];
			for (int i = 0; i < nrOfRows; i++)
			    values[colId][i] = list.get(i).getElementValue(colId);		
			   convertColumnIfPossible(colId);
		}
	}

	@Override
	public void read(final ResourceReader reader, final ProgressReporter reporter) throws IOException {
		reader.readVersion(VERSION);			
		readColumns(reader, reporter);		
	}

	@Override
	public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
		writer.writeVersion(VERSION);		
		writeColumns(writer, reporter);		
	}
	
}
