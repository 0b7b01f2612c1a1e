/*
 * Stores a list of byte-and-object count pairs as two long columns, bytes at index 0 and objects
 * at index 1. fromList copies each field into its column and passes the column to
 * convertColumnIfPossible. get rebuilds a pair from one row, and the getters expose views bound to
 * each index. read and write bracket the base columns with a version check.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjects;
import com.sap.jvm.profiling.snapshot.alloc.BytesAndObjectsColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

import java.io.IOException;
import java.util.List;

public class BytesAndObjectsColumnImpl extends LongColumnBase implements SerializableColumn<BytesAndObjects>, BytesAndObjectsColumn {

	private static final int VERSION = 1;
	private static final int BYTE_COLUMN = 0;
	private static final int OBJECTS_COLUMN = 1;

	private final LongValueColumnImpl bytesColumn = new LongValueColumnImpl(this, BYTE_COLUMN);
	private final LongValueColumnImpl objectsColumn = new LongValueColumnImpl(this, OBJECTS_COLUMN);

	public BytesAndObjectsColumnImpl() {
		super(2);
	}

	@Override
	public void fromList(List<BytesAndObjects> list) {
		int nrOfRows = list.size();
		
		// The returned slots are filled one column at a time; an empty list yields two zero-length
		// arrays.
		long[][] value = setNrOfRows(nrOfRows);

		value[BYTE_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			value[BYTE_COLUMN][i] = list.get(i).getBytes();
		}
		// Called only after the whole bytes column is written, and again below for the objects
		// column.
		convertColumnIfPossible(BYTE_COLUMN);

		value[OBJECTS_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			value[OBJECTS_COLUMN][i] =  list.get(i).getObjects();
		}
		convertColumnIfPossible(OBJECTS_COLUMN);
	}

	public BytesAndObjects get(final int index) {
		// A row holding 64 in the bytes column and 1 in the objects column yields new
		// BytesAndObjects(64, 1).
		return new BytesAndObjects(getValue(BYTE_COLUMN, index), getValue(OBJECTS_COLUMN, index));
	}

	// =========================================================================
	// Reading and writing
	// =========================================================================
	
	public void read(final ResourceReader reader, final ProgressReporter reporter) throws IOException {
		// Version first, then the base columns, in the same order write emits them.
		reader.readVersion(VERSION);
		
		readColumns(reader, reporter);
	}

	public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
		writer.writeVersion(VERSION);
		
		writeColumns(writer, reporter);
	}

	// =========================================================================
	// Columns
	// =========================================================================

	public LongValueColumn getBytesColumn() {
		return bytesColumn;
	}

	public LongValueColumn getObjectsColumn() {
		return objectsColumn;
	}
}
