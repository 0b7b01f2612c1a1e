/*
 * Keeps per-row invocation counts for eleven kinds of invocation as eleven parallel long columns
 * in the LongColumnBase storage, one column per count kind, with the column index fixed by the
 * constants below. fromList fills the columns from a list of InvocationDist objects, and get hands
 * out a live row view that reads back through getValue. Each count kind is also exposed as a
 * LongValueColumn bound to this object and its index, plus a TotalLongValueColumn built over the
 * whole object. read and write move the columns as a version marker followed by
 * readColumns/writeColumns, so both sides must agree on VERSION and column order.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.mpt.InvocationDistColumn;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.SimpleInvocationDist;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.List;

public class InvocationDistColumnImpl extends LongColumnBase implements
		SerializableColumn<InvocationDist>, InvocationDistColumn {
	/**
	 * Passed to both writeVersion and readVersion, so the marker a stream is written with is the
	 * one expected when it is read back.
	 */
	private static final int VERSION = 2;

	/**
	 * Column indices into the long[][] returned by setNrOfRows, used both when filling rows and
	 * when reading them via getValue; they run 0 to 10 without gaps.
	 */
	private static final int INTERPRETER_INVOCATIONS = 0;
	private static final int NATIVE_INTERPRETER_INVOCATIONS = 1;
	private static final int INLINED_INVOCATIONS = 2;
	private static final int NATIVE_INLINED_INVOCATIONS = 3;
	private static final int COMPILED_INVOCATIONS = 4;
	private static final int NATIVE_COMPILED_INVOCATIONS = 5;
	private static final int INLINED_TIER_1_INVOCATIONS = 6;
	private static final int NATIVE_INLINED_TIER_1_INVOCATIONS = 7;
	private static final int COMPILED_TIER_1_INVOCATIONS = 8;
	private static final int NATIVE_COMPILED_TIER_1_INVOCATIONS = 9;
	private static final int OTHER_INVOCATIONS = 10;

	/**
	 * Must equal the number of index constants above (eleven, 0 to 10), since it sizes the base
	 * storage handed to super.
	 */
	private static final int NR_OF_COLUMNS = 11;

	/**
	 * Each view is bound to this object and one index, so it reflects whatever data fromList or
	 * read later put into that column.
	 */
	private final LongValueColumnImpl interpreterInvocationsColumn = new LongValueColumnImpl(
			this, INTERPRETER_INVOCATIONS);
	private final LongValueColumnImpl nativeInterpreterInvocationsColumn = new LongValueColumnImpl(
			this, NATIVE_INTERPRETER_INVOCATIONS);
	private final LongValueColumnImpl inlinedInvocationsColumn = new LongValueColumnImpl(
			this, INLINED_INVOCATIONS);
	private final LongValueColumnImpl nativeInlinedInvocationsColumn = new LongValueColumnImpl(
			this, NATIVE_INLINED_INVOCATIONS);
	private final LongValueColumnImpl compiledInvocationsColumn = new LongValueColumnImpl(
			this, COMPILED_INVOCATIONS);
	private final LongValueColumnImpl nativeCompiledInvocationsColumn = new LongValueColumnImpl(
			this, NATIVE_COMPILED_INVOCATIONS);
	private final LongValueColumnImpl inlinedTier1InvocationsColumn = new LongValueColumnImpl(
			this, INLINED_TIER_1_INVOCATIONS);
	private final LongValueColumnImpl nativeInlinedTier1InvocationsColumn = new LongValueColumnImpl(
			this, NATIVE_INLINED_TIER_1_INVOCATIONS);
	private final LongValueColumnImpl compiledTier1InvocationsColumn = new LongValueColumnImpl(
			this, COMPILED_TIER_1_INVOCATIONS);
	private final LongValueColumnImpl nativeCompiledTier1InvocationsColumn = new LongValueColumnImpl(
			this, NATIVE_COMPILED_TIER_1_INVOCATIONS);
	private final LongValueColumnImpl otherInvocationsColumn = new LongValueColumnImpl(
			this, OTHER_INVOCATIONS);

	/**
	 * Built over the whole object rather than one index; the row view's getTotalInvocations goes
	 * through getTotalValue for the same row.
	 */
	private final TotalLongValueColumn totalInvocationsColumn = new TotalLongValueColumn(
			this);

	public InvocationDistColumnImpl() {
		super(NR_OF_COLUMNS);
	}

	/**
	 * Builds every column in the same three steps: allocate a long[nrOfRows] at its index, copy
	 * one getter's value per row, then call convertColumnIfPossible on that index before the next
	 * column is started. An empty list gives eleven zero-length arrays.
	 */
	public void fromList(List<InvocationDist> list) {
		int nrOfRows = list.size();
		// The returned array is the storage that the loops below fill in place by column index.
		long[][] invocations = setNrOfRows(nrOfRows);

		// Example: for two rows with interpreter counts 5 and 7 this array becomes {5, 7} before
		// convertColumnIfPossible is called on index 0.
		invocations[INTERPRETER_INVOCATIONS] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			invocations[INTERPRETER_INVOCATIONS][i] = list.get(i)
					.getInterpreterInvocations();
		}
		convertColumnIfPossible(INTERPRETER_INVOCATIONS);

		invocations[NATIVE_INTERPRETER_INVOCATIONS] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			invocations[NATIVE_INTERPRETER_INVOCATIONS][i] = list.get(i)
					.getNativeInterpreterInvocations();
		}
		convertColumnIfPossible(NATIVE_INTERPRETER_INVOCATIONS);

		invocations[INLINED_INVOCATIONS] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			invocations[INLINED_INVOCATIONS][i] = list.get(i)
					.getInlinedInvocations();
		}
		convertColumnIfPossible(INLINED_INVOCATIONS);

		invocations[NATIVE_INLINED_INVOCATIONS] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			invocations[NATIVE_INLINED_INVOCATIONS][i] = list.get(i)
					.getNativeInlinedInvocations();
		}
		convertColumnIfPossible(NATIVE_INLINED_INVOCATIONS);

		invocations[COMPILED_INVOCATIONS] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			invocations[COMPILED_INVOCATIONS][i] = list.get(i)
					.getCompiledInvocations();
		}
		convertColumnIfPossible(COMPILED_INVOCATIONS);

		invocations[NATIVE_COMPILED_INVOCATIONS] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			invocations[NATIVE_COMPILED_INVOCATIONS][i] = list.get(i)
					.getNativeCompiledInvocations();
		}
		convertColumnIfPossible(NATIVE_COMPILED_INVOCATIONS);

		invocations[INLINED_TIER_1_INVOCATIONS] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			invocations[INLINED_TIER_1_INVOCATIONS][i] = list.get(i)
					.getInlinedTier1Invocations();
		}
		convertColumnIfPossible(INLINED_TIER_1_INVOCATIONS);

		invocations[NATIVE_INLINED_TIER_1_INVOCATIONS] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			invocations[NATIVE_INLINED_TIER_1_INVOCATIONS][i] = list.get(i)
					.getNativeInlinedTier1Invocations();
		}
		convertColumnIfPossible(NATIVE_INLINED_TIER_1_INVOCATIONS);

		invocations[COMPILED_TIER_1_INVOCATIONS] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			invocations[COMPILED_TIER_1_INVOCATIONS][i] = list.get(i)
					.getCompiledTier1Invocations();
		}
		convertColumnIfPossible(COMPILED_TIER_1_INVOCATIONS);

		invocations[NATIVE_COMPILED_TIER_1_INVOCATIONS] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			invocations[NATIVE_COMPILED_TIER_1_INVOCATIONS][i] = list.get(i)
					.getNativeCompiledTier1Invocations();
		}
		convertColumnIfPossible(NATIVE_COMPILED_TIER_1_INVOCATIONS);

		invocations[OTHER_INVOCATIONS] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			invocations[OTHER_INVOCATIONS][i] = list.get(i)
					.getOtherInvocations();
		}
		convertColumnIfPossible(OTHER_INVOCATIONS);

		// Called only after all eleven columns have been filled and passed to
		// convertColumnIfPossible, so it runs over the complete data.
		createNonZeroColumnInfo();
	}

	/**
	 * Allocates a small view that holds the row number; no counts are copied, so the view shows
	 * whatever the columns contain when its getters are called.
	 */
	public InvocationDist get(int index) {
		return new ColumnInvocationDist(this, index);
	}

	/**
	 * Must mirror write: version marker first, then the columns in the order readColumns expects.
	 */
	public void read(ResourceReader reader, ProgressReporter reporter)
			throws IOException {
		reader.readVersion(VERSION);
		readColumns(reader, reporter);
	}

	/**
	 * Writes the version marker before the column data so read can check it first.
	 */
	public void write(ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
		writer.writeVersion(VERSION);
		writeColumns(writer, reporter);
	}

	/**
	 * Row view over the parent column; each getter maps one count kind to its index constant and
	 * this row.
	 */
	private static final class ColumnInvocationDist implements InvocationDist {
		private final InvocationDistColumnImpl column;
		private final int row;

		public ColumnInvocationDist(InvocationDistColumnImpl column, int row) {
			this.column = column;
			this.row = row;
		}

		public long getCompiledTier1Invocations() {
			return column.getValue(COMPILED_TIER_1_INVOCATIONS, row);
		}

		public long getCompiledInvocations() {
			return column.getValue(COMPILED_INVOCATIONS, row);
		}

		public long getInlinedTier1Invocations() {
			return column.getValue(INLINED_TIER_1_INVOCATIONS, row);
		}

		public long getInlinedInvocations() {
			return column.getValue(INLINED_INVOCATIONS, row);
		}

		public long getInterpreterInvocations() {
			return column.getValue(INTERPRETER_INVOCATIONS, row);
		}

		public long getNativeCompiledTier1Invocations() {
			return column.getValue(NATIVE_COMPILED_TIER_1_INVOCATIONS, row);
		}

		public long getNativeCompiledInvocations() {
			return column.getValue(NATIVE_COMPILED_INVOCATIONS, row);
		}

		public long getNativeInlinedTier1Invocations() {
			return column.getValue(NATIVE_INLINED_TIER_1_INVOCATIONS, row);
		}

		public long getNativeInlinedInvocations() {
			return column.getValue(NATIVE_INLINED_INVOCATIONS, row);
		}

		public long getNativeInterpreterInvocations() {
			return column.getValue(NATIVE_INTERPRETER_INVOCATIONS, row);
		}

		public long getOtherInvocations() {
			return column.getValue(OTHER_INVOCATIONS, row);
		}

		/**
		 * Copies this row into a SimpleInvocationDist first and lets that class compute the sum,
		 * so the view itself stays read-only.
		 */
		public InvocationDist getSum(InvocationDist toAdd) {
			return new SimpleInvocationDist(this).getSum(toAdd);
		}

		/**
		 * Delegates to the parent's per-row total, the same value the TotalLongValueColumn
		 * exposes.
		 */
		public long getTotalInvocations() {
			return column.getTotalValue(row);
		}

		/**
		 * Serializes through a SimpleInvocationDist copy of the row, so a single row is written in
		 * that class's format rather than the column format.
		 */
		public void write(ResourceWriter writer) throws IOException {
			new SimpleInvocationDist(this).write(writer);
		}

	}

	/**
	 * Accessors return the views built at field initialization; the same instance is returned on
	 * every call.
	 */
	public LongValueColumn getCompiledInvocationsColumn() {
		return compiledInvocationsColumn;
	}

	public LongValueColumn getCompiledTier1InvocationsColumn() {
		return compiledTier1InvocationsColumn;
	}

	public LongValueColumn getInlinedInvocationsColumn() {
		return inlinedInvocationsColumn;
	}

	public LongValueColumn getInlinedTier1InvocationsColumn() {
		return inlinedTier1InvocationsColumn;
	}

	public LongValueColumn getInterpreterInvocationsColumn() {
		return interpreterInvocationsColumn;
	}

	public LongValueColumn getNativeCompiledInvocationsColumn() {
		return nativeCompiledInvocationsColumn;
	}

	public LongValueColumn getNativeCompiledTier1InvocationsColumn() {
		return nativeCompiledTier1InvocationsColumn;
	}

	public LongValueColumn getNativeInlinedInvocationsColumn() {
		return nativeInlinedInvocationsColumn;
	}

	public LongValueColumn getNativeInlinedTier1InvocationsColumn() {
		return nativeInlinedTier1InvocationsColumn;
	}

	public LongValueColumn getNativeInterpreterInvocationsColumn() {
		return nativeInterpreterInvocationsColumn;
	}

	public LongValueColumn getOtherInvocationsColumn() {
		return otherInvocationsColumn;
	}

	public LongValueColumn getTotalInvocationsColumn() {
		return totalInvocationsColumn;
	}

}
