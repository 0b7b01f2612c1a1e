/*
 * Stores a sequence of GC event records column by column. The constructor's element list sets the
 * columns, and each element's type code picks how its data is stored: codes 0 and 1 use the
 * inherited long storage, code 2 a UTF-8 string column, and code 3 a column of long arrays. Each
 * row also carries a GC statistic record, kept in a nested column under the same row index.
 * fromList fills every column from a record list, get rebuilds one record, and write streams the
 * version, the nested statistics, the long columns, then the string and array columns in element
 * order, which read consumes in the same order.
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
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GcEventStatisticValuesColumnImpl extends LongColumnBase implements
		SerializableColumn<GcEventStatisticValue>, GcEventStatisticValuesColumn {
	/**
	 * Format version written first by write and checked first by read.
	 */
	private final static int VERSION = 1;
	
	
	
	/**
	 * Fixes column order: element i is column i both in the base storage and in columns.
	 */
	private final List<GcEventStatisticValueElement> valueElements;
	/**
	 * One view per element, in element order: a LongValueColumnImpl over base slot i for type 0 or
	 * 1, otherwise the separate column object holding that element's data.
	 */
	private Column[] columns;
	
	/**
	 * Holds the GC statistic part of every row; it is filled, read and written along with this
	 * column.
	 */
	private GcStatisticValuesColumnImpl statisticColumn;
	
	public GcEventStatisticValuesColumnImpl(final List<GcEventStatisticValueElement> valueElements) {
		// The base reserves one long slot per element, including string and array elements, so
		// element index and base index stay equal. Example: types [0, 2, 3] give three base slots,
		// with columns[0] a long view on slot 0, columns[1] a string column and columns[2] an
		// array column.
		super(valueElements.size());
		this.valueElements = valueElements;
		
		this.statisticColumn = new GcStatisticValuesColumnImpl();		
		
		this.columns = new Column[valueElements.size()];
		for(int i=0; i<valueElements.size(); i++) {
			switch(valueElements.get(i).getType()) {
			case 0:
			case 1:
				columns[i] = new LongValueColumnImpl(this, i);
				break;
			case 2:
				columns[i] = new UTF8StringColumn();
				break;
			case 3:
				columns[i] = new LongArrayColumn();
				break;
				default:
					// With assertions disabled, an unknown type code leaves columns[i] null.
					assert(false);
			}
		}
	}
	
	@Override
	public GcEventStatisticValue get(final int index) {
		// Longs come back boxed, strings as java.lang.String and arrays as long[], the same forms
		// fromList casts element values to.
		Object[] valueData = new Object[valueElements.size()];
		for(int colIdx=0; colIdx < valueElements.size(); colIdx++) {
			switch(valueElements.get(colIdx).getType()){
			case 0:
			case 1:
				valueData[colIdx] = getValue(colIdx, index);
				break;
			case 2:
				valueData[colIdx] = ((UTF8StringColumn)columns[colIdx]).get(index).toString();
				break;
			case 3:
				valueData[colIdx] = ((LongArrayColumn)columns[colIdx]).get(index);
				break;
				default:
					assert(false);
			}
		}
		return new GcEventStatisticValue(valueElements, valueData, statisticColumn.get(index));
	}

	@Override
	public Column getColumn(final GcEventStatisticValueElement element) {
		// indexOf matches by equals; an element not in the list gives -1, and the array access
		// then throws ArrayIndexOutOfBoundsException.
		return getColumn(valueElements.indexOf(element));
	}

	@Override
	public Column getColumn(final int columnIdx) {
		return columns[columnIdx];
	}
	
	public void fromList(final List<GcEventStatisticValue> list) {
		int nrOfRows = list.size();
		{
			ArrayList<GcStatisticValue> statisticList = new ArrayList<GcStatisticValue>(nrOfRows);
			
			for (GcEventStatisticValue event : list) {
				statisticList.add(event.getGcStatisticData());
			}		
			statisticColumn.fromList(statisticList);
		}
		
		
		
		// Sets the base row count and gets its per-column arrays; only slots of type 0 and 1 are
		// filled below.
		long[][] values = this.setNrOfRows(nrOfRows);
		for (int colId = 0; colId < this.valueElements.size(); colId++) {
			GcEventStatisticValueElement element = this.valueElements.get(colId);
			switch(element.getType()) {
			case 0:				
			case 1:				
				values[colId] = new long[nrOfRows];
				// For these types each element value must be a Long; any other object makes the
				// cast throw ClassCastException.
				for (int i = 0; i < nrOfRows; i++)
			    	values[colId][i] = ((Long)list.get(i).getElementValue(element)).longValue();		
			    // Called once the column is fully filled, so the base sees all its values.
			    convertColumnIfPossible(colId);
				break;
			case 2:
				{
					UTF8String[] stringsList = new UTF8String[nrOfRows];
					for(int i=0; i<nrOfRows; i++) {
						String valString = (String)list.get(i).getElementValue(element);
						stringsList[i] = UTF8Creator.create(valString);	
					}
					UTF8StringColumn strColumn = (UTF8StringColumn)this.columns[colId];
					strColumn.setList(stringsList);
				}				
				break;
			case 3:
				{
					long[][] valuesList = new long[nrOfRows][];
					for(int i=0; i<nrOfRows; i++) {						
						valuesList[i] = (long[]) list.get(i).getElementValue(element);
					}
					LongArrayColumn arrColumn = (LongArrayColumn)this.columns[colId];
					arrColumn.setList(valuesList);
				}				
				break;
				default:
					assert(false);						
			}
				
			
		}
	}
	
	@Override
	public long getWork(final int size) {
		return super.getWork(size) + statisticColumn.getWork(size);
	}
	
	@Override
	public void read(final ResourceReader reader, final ProgressReporter reporter) throws IOException {
		reader.readVersion(VERSION);
		statisticColumn.read(reader, reporter);
		
		// Must mirror write exactly (version, statistics, long columns, then string and array
		// columns in element order); changing either side's order makes data written by the other
		// unreadable.
		readColumns(reader, reporter);
		for (int i = 0; i < this.valueElements.size(); i++)
			switch(this.valueElements.get(i).getType()) {
			
			case 2:								
				UTF8StringColumn strColumn = (UTF8StringColumn)this.columns[i];
				strColumn.read(reader, reporter);					
				break;
			case 3:				
				LongArrayColumn arrColumn = (LongArrayColumn)this.columns[i];
				arrColumn.read(reader, reporter);
				break;
				default: break;			
			}
	}

	@Override
	public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
		writer.writeVersion(VERSION);
		statisticColumn.write(writer, reporter);
			
		writeColumns(writer, reporter);
		for (int i = 0; i < this.valueElements.size(); i++)
			switch(this.valueElements.get(i).getType()) {
			
			case 2:				
				UTF8StringColumn strColumn = (UTF8StringColumn)this.columns[i];			
				strColumn.write(writer, reporter);					
				break;
			case 3:				
				LongArrayColumn arrColumn = (LongArrayColumn)this.columns[i];
				arrColumn.write(writer, reporter);
				break;
				default: break;	
			}
	}
	
	@Override
	public GcStatisticValuesColumn getStatisticValuesColumn() {
		return this.statisticColumn;
	}
	
}
