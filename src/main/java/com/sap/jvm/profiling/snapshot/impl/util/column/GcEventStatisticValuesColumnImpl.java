/*
 * Stores a list of GC event statistic values column by column and rebuilds single rows on request.
 * The constructor takes the list of value elements and picks one sub-column for each element.
 * Boolean and long elements are kept as long columns in the inherited base. String and long-array
 * elements are kept in their own side columns. A GcStatisticValuesColumnImpl holds each row's
 * general GC statistic under the same row index. fromList fills everything, get reassembles row
 * objects, and read and write must walk the parts in the same order.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.core.type.UTF8Creator;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValueElement;
import com.sap.jvm.profiling.snapshot.gc.GcEventStatisticValuesColumn;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValuesColumn;
import com.sap.jvm.profiling.snapshot.util.column.Column;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * A column based implementation of {@link GcEventStatisticValuesColumn}
 */
public class GcEventStatisticValuesColumnImpl extends LongColumnBase
                                          implements SerializableColumn<GcEventStatisticValue>, GcEventStatisticValuesColumn {

	/** serialization version */
	private static final int VERSION = 1;
	
	/** the element set this column represents */
	private final List<GcEventStatisticValueElement> valueElements;
	/** the value columns */
	private Column[] columns;
	/** the GC statistic column */
	private GcStatisticValuesColumnImpl statisticColumn;
	
	/**
	 * Constructor for the GC event-specific values column
	 * 
	 * @param valueElements the element representing this column
	 */
	public GcEventStatisticValuesColumnImpl(List<GcEventStatisticValueElement> valueElements) {
		// The base gets one long slot per element, so slot i always matches element i, even for
		// string and array elements that keep their data elsewhere.
		super(valueElements.size());
		this.valueElements = valueElements;
		
		// Holds the general statistic part of each event under the same row index as the element
		// values.
		statisticColumn = new GcStatisticValuesColumnImpl();
		
		// The array is parallel to valueElements, and getColumn(int) returns its entries, so its
		// order must not change.
		columns = new Column[valueElements.size()];
		for (int i = 0; i < valueElements.size(); i++) {
			switch (valueElements.get(i).getType()) {
				case GcEventStatisticValueElement.TYPE_BOOLEAN:
				case GcEventStatisticValueElement.TYPE_LONG:
					// Boolean and long share the long storage; the view is built from this base
					// and slot index i, so its data comes from the inherited long columns.
					columns[i] = new LongValueColumnImpl(this, i);
					break;
				case GcEventStatisticValueElement.TYPE_STRING:
					columns[i] = new UTF8StringColumn();
					break;
				case GcEventStatisticValueElement.TYPE_LONG_ARRAY:
					columns[i] = new LongArrayColumn();
					break;
				default:
					assert(false);
			}
		}
	}
	
	@Override
	public GcEventStatisticValue get(int index) {
		// Each slot of valueData is filled from the sub-column of the element at the same
		// position.
		Object[] valueData = new Object[valueElements.size()];

		for (int colIdx = 0; colIdx < valueElements.size(); colIdx++) {
			switch (valueElements.get(colIdx).getType()) {
				case GcEventStatisticValueElement.TYPE_BOOLEAN:
				case GcEventStatisticValueElement.TYPE_LONG:
					valueData[colIdx] = getValue(colIdx, index);
					break;
				case GcEventStatisticValueElement.TYPE_STRING:
					// Stored UTF8 strings are handed out as java.lang.String through toString.
					valueData[colIdx] = (((UTF8StringColumn)columns[colIdx]).get(index)).toString();
					break;
				case GcEventStatisticValueElement.TYPE_LONG_ARRAY:
					valueData[colIdx] = ((LongArrayColumn)columns[colIdx]).get(index);
					break;
				default:
					assert(false);
			}
		}
		
		// The statistic row is fetched at the same index, which holds only while fromList and read
		// keep both columns the same length.
		return new GcEventStatisticValue(valueElements, valueData, statisticColumn.get(index));
	}

	@Override
	public Column getColumn(GcEventStatisticValueElement element) {
		// indexOf returns -1 for an element not in the list, which makes the array access throw
		// ArrayIndexOutOfBoundsException.
		return getColumn(valueElements.indexOf(element));
	}

	/**
	 * Returns the n-th column
	 * @param columnIdx the column index
	 * @return the n-th column
	 */
	@Override
	public Column getColumn(int columnIdx) {
		return columns[columnIdx];
	}
	
	@Override
	public void fromList(List<GcEventStatisticValue> list) {
		int nrOfRows = list.size();
		
		// The statistic parts are pulled out first so the nested column holds exactly one row per
		// event, in list order.
		ArrayList<GcStatisticValue> statisticList = new ArrayList<GcStatisticValue>(nrOfRows);
		for (GcEventStatisticValue event : list) {
			statisticList.add(event.getGcStatisticData());
		}
		statisticColumn.fromList(statisticList);
		
		// The returned array has one slot per element; only boolean and long slots are filled
		// below.
		long[][] values = setNrOfRows(nrOfRows);
		
		
		for (int colId = 0; colId < valueElements.size(); colId++) {
			GcEventStatisticValueElement element = valueElements.get(colId);
			
			switch(element.getType()) {
				case GcEventStatisticValueElement.TYPE_BOOLEAN:
				case GcEventStatisticValueElement.TYPE_LONG:
					values[colId] = new long[nrOfRows];
					for (int i = 0; i < nrOfRows; i++) {
						// Every boolean or long element value must be a Long here, or the cast
						// throws ClassCastException.
						values[colId][i] = (Long) list.get(i).getElementValue(element);
					}
					// Called only once the slot's array is fully filled.
					convertColumnIfPossible(colId);
					break;
				case GcEventStatisticValueElement.TYPE_STRING:
					UTF8String[] stringsList = new UTF8String[nrOfRows];
					for (int i = 0; i < nrOfRows; i++) {
						String valString = (String) list.get(i).getElementValue(element);
						// Each String is turned into a UTF8String before it is stored in the side
						// column.
						stringsList[i] = UTF8Creator.create(valString);
					}
					UTF8StringColumn strColumn = (UTF8StringColumn)columns[colId];
					strColumn.setList(stringsList);
					break;
				case GcEventStatisticValueElement.TYPE_LONG_ARRAY:
					long[][] valuesList = new long[nrOfRows][];
					for (int i = 0; i < nrOfRows; i++) {
						valuesList[i] = (long[]) list.get(i).getElementValue(element);
					}
					LongArrayColumn arrColumn = (LongArrayColumn)columns[colId];
					arrColumn.setList(valuesList);
					break;
				default:
					assert(false);
			}
		}
	}

	@Override
	public long getWork(int size) {
		return super.getWork(size) + statisticColumn.getWork(size);
	}
	
	@Override
	public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
		// Reads in exactly the order write uses: version, statistic column, inherited long
		// columns, then each string or array side column in element order.
		reader.readVersion(VERSION);
		statisticColumn.read(reader, reporter);
		
		readColumns(reader, reporter);
		for (int i = 0; i < valueElements.size(); i++) {
			switch (valueElements.get(i).getType()) {
				case GcEventStatisticValueElement.TYPE_STRING:
					((UTF8StringColumn)columns[i]).read(reader, reporter);
					break;
				case GcEventStatisticValueElement.TYPE_LONG_ARRAY:
					((LongArrayColumn)columns[i]).read(reader, reporter);
					break;
				// Boolean and long data were already read by readColumns.
				default:
					// do nothing
				
			}
		}
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
		// Any change to this order must be made in read too, and older data can no longer be read
		// unless VERSION changes.
		writer.writeVersion(VERSION);
		statisticColumn.write(writer, reporter);
		
		writeColumns(writer, reporter);
		for (int i = 0; i < valueElements.size(); i++) {
			switch (valueElements.get(i).getType()) {
				case GcEventStatisticValueElement.TYPE_STRING:
					((UTF8StringColumn)columns[i]).write(writer, reporter);
					break;
				case GcEventStatisticValueElement.TYPE_LONG_ARRAY:
					((LongArrayColumn)columns[i]).write(writer, reporter);
					break;
				default:
					// do nothing
			}
		}
	}

	@Override
	public GcStatisticValuesColumn getStatisticValuesColumn() {
		return statisticColumn;
	}
}
