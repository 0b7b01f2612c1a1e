/*
 * Stores InvocationsAndTime rows as two long columns, elapsed and CPU time, in its own base, with
 * the invocation counts of each row held in a nested InvocationDistColumnImpl. fromList fills both
 * parts in list order, so row i of the time columns and row i of the nested column describe the
 * same entry. read and write handle the time columns first and the nested column after.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.mpt.InvocationDistColumn;
import com.sap.jvm.profiling.snapshot.mpt.InvocationsAndTime;
import com.sap.jvm.profiling.snapshot.mpt.InvocationsAndTimeColumn;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Stores a list of InvocationsAndTime in the column based profiling
 * serialization format
 * 
 */
public class InvocationsAndTimeColumnImpl extends LongColumnBase implements SerializableColumn<InvocationsAndTime>, InvocationsAndTimeColumn {
	
	private static final int VERSION = 2;
	
	private static final int TIME_COLUMN = 0;
	private static final int CPU_TIME_COLUMN = 1;
	
	/**
	 * Replaced by fromList, so a reference taken earlier from getInvocationDistColumn keeps
	 * pointing at the former instance.
	 */
	InvocationDistColumnImpl invocations = new InvocationDistColumnImpl();
	
	private final LongValueColumnImpl elapsedTimeColumn = new LongValueColumnImpl(this, TIME_COLUMN);
	private final LongValueColumnImpl cpuTimeColumn = new LongValueColumnImpl(this, CPU_TIME_COLUMN);

	public InvocationsAndTimeColumnImpl() {
		// Two columns only, TIME_COLUMN and CPU_TIME_COLUMN; the invocation counters live in the
		// nested column.
		super(2);
	}

	@Override
	public void fromList(List<InvocationsAndTime> list) {
		ArrayList<InvocationDist> invocationsList = new ArrayList<InvocationDist>(list.size());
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
		
		// Gathers the invocation part of each row so the nested column can build its own eleven
		// columns from them.
		for (int i = 0; i < nrOfRows; i++) {
			invocationsList.add(list.get(i).getInvocations());
		}
		this.invocations = new InvocationDistColumnImpl();
		invocations.fromList(invocationsList);
	}

	@Override
	public InvocationsAndTime get(int index) {
		// Rebuilds a row from the nested row view and both times; the constructor takes CPU time
		// before elapsed time.
		return new InvocationsAndTime(invocations.get(index), getValue(CPU_TIME_COLUMN, index), getValue(TIME_COLUMN, index));
	}

	@Override
	public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
		reader.readVersion(VERSION);
		
		readColumns(reader, reporter);
		invocations.read(reader, reporter);
	}

	@Override
	public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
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
