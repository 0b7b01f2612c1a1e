/*
 * Stores invocation-and-time records column-wise: elapsed time and CPU time sit in the two long
 * columns of the base class, and each row's invocation distribution goes to a nested
 * InvocationDistColumn. get rebuilds one record from both parts, and read and write handle the own
 * columns first and the nested column after them.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.mpt.InvocationsAndTime;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class InvocationsAndTimeColumn extends LongColumnBase implements Column<InvocationsAndTime> {
  private static final int VERSION = 2;
  private static final int TIME_COLUMN = 0;
  private static final int CPU_TIME_COLUMN = 1;

  /**
   * Starts as an empty column so that read, which fills it in place, also works on a freshly
   * constructed instance; fromList replaces it with a new one.
   */
  InvocationDistColumn invocations = new InvocationDistColumn(); 
  
  public InvocationsAndTimeColumn() {
    super(2);
  }
  
  @Override
  public void fromList(List<InvocationsAndTime> list) {
    List<InvocationDist> invocationsList = new ArrayList<InvocationDist>(list.size());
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
    // Distributions are collected in row order so that row i of the nested column matches row i of
    // the two time columns.
    for (int i = 0; i < nrOfRows; i++) {
      invocationsList.add(list.get(i).getInvocations());
    }
    this.invocations = new InvocationDistColumn();
    this.invocations.fromList(invocationsList);
  }

  @Override
  public InvocationsAndTime get(int index) {
    // CPU time is passed before elapsed time here; the invocation part is a flyweight view backed
    // by the nested column.
    return new InvocationsAndTime(invocations.get(index),
        getValue(CPU_TIME_COLUMN, index), getValue(TIME_COLUMN, index));
  }

  @Override
  public void read(ResourceReader reader, ProgressReporter reporter)
      throws IOException {
    reader.readVersion(VERSION);
    readColumns(reader, reporter);
    // The nested column's data follows the own columns in the stream, the same order write uses;
    // changing one side alone breaks reading.
    this.invocations.read(reader, reporter);
  }

  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter)
      throws IOException {
    writer.writeVersion(VERSION);
    writeColumns(writer, reporter);
    invocations.write(writer, reporter);
  }

}
