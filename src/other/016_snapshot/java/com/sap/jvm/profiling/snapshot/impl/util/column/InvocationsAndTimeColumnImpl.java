/*
 * Stores elapsed time and CPU time per row as two long columns in LongColumnBase storage and keeps
 * the invocation counts for the same rows in a nested InvocationDistColumnImpl. fromList splits
 * each InvocationsAndTime into the two time columns plus a list handed to the nested column, and
 * get reassembles a row from both parts. read and write handle this object's version and columns
 * first and the nested column second, so the two orders must stay the same.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.mpt.InvocationDistColumn;
import com.sap.jvm.profiling.snapshot.mpt.InvocationsAndTime;
import com.sap.jvm.profiling.snapshot.mpt.InvocationsAndTimeColumn;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InvocationsAndTimeColumnImpl extends LongColumnBase implements
		SerializableColumn<InvocationsAndTime>, InvocationsAndTimeColumn {
	private static final int VERSION = 2;

	/**
	 * Indices into this object's own two-column storage; the invocation counts live in the nested
	 * column, not here.
	 */
	private static final int TIME_COLUMN = 0;
	private static final int CPU_TIME_COLUMN = 1;

	/**
	 * Replaced by fromList with a fresh instance, so references taken from getInvocationDistColumn
	 * before that call keep pointing at the old data.
	 */
	InvocationDistColumnImpl invocations = new InvocationDistColumnImpl();
	private final LongValueColumnImpl elapsedTimeColumn = new LongValueColumnImpl(
			this, TIME_COLUMN);
	private final LongValueColumnImpl cpuTimeColumn = new LongValueColumnImpl(
			this, CPU_TIME_COLUMN);

	public InvocationsAndTimeColumnImpl() {
		super(2);
	}

	/**
	 * Fills the two time columns row by row, then gathers each row's InvocationDist in the same
	 * order so row i of both parts describes the same entry.
	 */
	public void fromList(List<InvocationsAndTime> list) {
		ArrayList<InvocationDist> invocationsList = new ArrayList<InvocationDist>(
				list.size());
		int nrOfRows = list.size();

		long[][] values = setNrOfRows(nrOfRows);

		values[TIME_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[TIME_COLUMN][i] = list.get(i).getElapsedTime();
		}
		convertColumnIfPossible(TIME_COLUMN);

		values[CPU_TIME_COLUMN] = new long[nrOfRows];
		for (int i = 0; i < nrOfRows; i++) {
			values[CPU_TIME_COLUMN][i] = list.get(i).getCpuTime();
		}
		convertColumnIfPossible(CPU_TIME_COLUMN);

		for (int i = 0; i < nrOfRows; i++) {
			invocationsList.add(list.get(i).getInvocations());
		}

		invocations = new InvocationDistColumnImpl();
		invocations.fromList(invocationsList);
	}

	/**
	 * The InvocationsAndTime constructor takes CPU time before elapsed time; swapping these two
	 * arguments would mix up the columns silently.
	 */
	public InvocationsAndTime get(int index) {
		return new InvocationsAndTime(invocations.get(index),
				getValue(CPU_TIME_COLUMN, index), getValue(TIME_COLUMN, index));
	}

	/**
	 * Reads in exactly the order write produces: version, this object's columns, then the nested
	 * invocation column.
	 */
	public void read(ResourceReader reader, ProgressReporter reporter)
			throws IOException {
		reader.readVersion(VERSION);
		readColumns(reader, reporter);
		invocations.read(reader, reporter);
	}

	public void write(ResourceWriter writer, ProgressReporter reporter)
			throws IOException {
		writer.writeVersion(VERSION);
		writeColumns(writer, reporter);
		invocations.write(writer, reporter);
	}

	@Override
	public LongValueColumn getCpuTimeColumn() {
		return cpuTimeColumn;
	}

	@Override
	public LongValueColumn getElapsedTimeColumn() {
		return elapsedTimeColumn;
	}

	@Override
	public InvocationDistColumn getInvocationDistColumn() {
		return invocations;
	}
}
