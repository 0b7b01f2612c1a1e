/*
 * Stores a list of GC statistic records as ten long columns plus a GcCauseColumn for the cause of
 * each collection. fromList copies each field into its column and hands each long column to
 * convertColumnIfPossible. Durations are multiplied by 1000 on the way in. The causes are passed
 * as a list to the nested cause column. get reverses the scaling and rebuilds one record. read and
 * write put a version, then the long columns, then the cause column, in matching order. getWork
 * sums the work of both parts.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.memory.event.GcCause;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValue;
import com.sap.jvm.profiling.snapshot.gc.GcStatisticValuesColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class GcStatisticValuesColumnImpl extends LongColumnBase implements SerializableColumn<GcStatisticValue>, GcStatisticValuesColumn {

	private static final int VERSION = 1;
	private static final int DURATION_COLUMN = 0;
	private static final int START_TIMESTAMP_COLUMN = 1;
	private static final int GC_TYPE_COLUMN = 2;
	private static final int HEAP_BEFORE_COLUMN = 3;
	private static final int HEAP_AFTER_COLUMN = 4;
	private static final int MAX_HEAP_COLUMN = 5;
	private static final int PERM_BEFORE_COLUMN = 6;
	private static final int PERM_AFTER_COLUMN = 7;
	private static final int MAX_PERM_COLUMN = 8;
	private static final int PROMOTION_FAILURES_COLUMN = 9;
	/**
	 * Counts the ten long columns only; the cause has no index here because it lives in
	 * gcCauseColumn.
	 */
	private static final int NR_OF_COLUMNS = 10;

	/**
	 * Each view is tied to this base by its column constant, so field order here has no effect.
	 */
	private final LongValueColumnImpl durationColumn = new LongValueColumnImpl(this, DURATION_COLUMN);
	private final LongValueColumnImpl startTimestampColumn = new LongValueColumnImpl(this, START_TIMESTAMP_COLUMN);
	private final LongValueColumnImpl gcTypeColumn = new LongValueColumnImpl(this, GC_TYPE_COLUMN);
	/**
	 * Owned by this object: filled by fromList, serialized after the long columns and exposed by
	 * getGcCauseColumn.
	 */
	private final GcCauseColumn gcCauseColumn = new GcCauseColumn();
	private final LongValueColumnImpl heapBeforeColumn = new LongValueColumnImpl(this, HEAP_BEFORE_COLUMN);
	private final LongValueColumnImpl heapAfterColumn = new LongValueColumnImpl(this, HEAP_AFTER_COLUMN);
	private final LongValueColumnImpl maxHeapColumn = new LongValueColumnImpl(this, MAX_HEAP_COLUMN);
	private final LongValueColumnImpl permBeforeColumn = new LongValueColumnImpl(this, PERM_BEFORE_COLUMN);
	private final LongValueColumnImpl permAfterColumn = new LongValueColumnImpl(this, PERM_AFTER_COLUMN);
	private final LongValueColumnImpl maxPermColumn = new LongValueColumnImpl(this, MAX_PERM_COLUMN);
	private final LongValueColumnImpl promotionFailuresColumn = new LongValueColumnImpl(this, PROMOTION_FAILURES_COLUMN);

	public GcStatisticValuesColumnImpl() {
		super(NR_OF_COLUMNS);
	}

	@Override
	public void fromList(List<GcStatisticValue> list) {
		int nrOfRows = list.size();
		
		long[][] values = setNrOfRows(nrOfRows);

		// fromList and get use the literals 0 to 9, which must stay equal to the named constants
		// the views are built from.
		values[0] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			// durations are stored scaled by 1000
			values[0][i] = (list.get(i).getDuration() * 1000L);
		}
		convertColumnIfPossible(0);

		values[1] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[1][i] = list.get(i).getStartTimeStamp();
		}
		convertColumnIfPossible(1);

		values[2] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[2][i] = list.get(i).getGcType();
		}
		convertColumnIfPossible(2);

		// Causes are handed as objects to gcCauseColumn, which keeps them in its own column.
		// Placing this between the long columns does not shift any index.
		ArrayList<GcCause> gcCauses = new ArrayList<GcCause>(nrOfRows);
		for (int i = 0; i < nrOfRows; i++) {
			gcCauses.add(list.get(i).getGcCause());
		}
		gcCauseColumn.fromList(gcCauses);
		
		values[3] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[3][i] = list.get(i).getHeapBefore();
		}
		convertColumnIfPossible(3);

		values[4] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[4][i] = list.get(i).getHeapAfter();
		}
		convertColumnIfPossible(4);
		
		values[5] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[5][i] = list.get(i).getMaxHeap();
		}
		convertColumnIfPossible(5);
		
		values[6] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[6][i] = list.get(i).getPermBefore();
		}
		convertColumnIfPossible(6);

		values[7] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[7][i] = list.get(i).getPermAfter();
		}
		convertColumnIfPossible(7);
		
		values[8] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[8][i] = list.get(i).getMaxPerm();
		}
		convertColumnIfPossible(8);

		values[9] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[9][i] = list.get(i).getPromotionFailures();
		}
		convertColumnIfPossible(9);
	}

	public GcStatisticValue get(final int index) {
		// Arguments follow the GcStatisticValue constructor: the cause comes third and the GC
		// type, narrowed back to byte, fourth, although type is stored at index 2.
		return new GcStatisticValue(
			getValue(0, index) / 1000L,  // undo the scaling applied in fromList
			getValue(1, index),
			gcCauseColumn.get(index),
			(byte) getValue(2, index),
			getValue(3, index),
			getValue(4, index),
			getValue(5, index),
			getValue(6, index),
			getValue(7, index),
			getValue(8, index),
			getValue(9, index)
		);
	}

	// =========================================================================
	// Reading and writing
	// =========================================================================

	public void read(final ResourceReader reader, final ProgressReporter reporter) throws IOException {
		// Same section order as write: version, then the long columns, then the cause column; a
		// mismatch would misread the stream.
		reader.readVersion(VERSION);
		
		readColumns(reader, reporter);
		gcCauseColumn.read(reader, reporter);
	}

	public void write(final ResourceWriter writer, final ProgressReporter reporter) throws IOException {
		writer.writeVersion(VERSION);
		
		writeColumns(writer, reporter);
		gcCauseColumn.write(writer, reporter);
	}

	@Override
	public long getWork(final int size) {
		// Adds the nested cause column's work to that of the ten long columns.
		return super.getWork(size) + gcCauseColumn.getWork(size);
	}

	// =========================================================================
	// Columns
	// =========================================================================

	@Override
	public LongValueColumn getDurationColumn() {
		// The view indexes column 0, where fromList stores durations multiplied by 1000.
		return durationColumn;
	}

	@Override
	public LongValueColumn getStartTimeStampColumn() {
		return startTimestampColumn;
	}

	@Override
	public GcCauseColumn getGcCauseColumn() {
		return gcCauseColumn;
	}

	@Override
	public LongValueColumn getGcTypeColumn() {
		return gcTypeColumn;
	}

	@Override
	public LongValueColumn getHeapBeforeColumn() {
		return heapBeforeColumn;
	}

	@Override
	public LongValueColumn getHeapAfterColumn() {
		return heapAfterColumn;
	}

	@Override
	public LongValueColumn getPermBeforeColumn() {
		return permBeforeColumn;
	}

	@Override
	public LongValueColumn getPermAfterColumn() {
		return permAfterColumn;
	}

	@Override
	public LongValueColumn getPromotionFailuresColumn() {
		return promotionFailuresColumn;
	}
}
