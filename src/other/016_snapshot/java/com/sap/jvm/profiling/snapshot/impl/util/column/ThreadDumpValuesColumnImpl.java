/*
 * Keeps thread dump values in an ArrayList and serializes them as a version, an int32 count, and
 * then each value's own write. read appends each value rebuilt by ThreadDumpValueImpl from the
 * reader, passing the threadDump field along. write casts every element to ThreadDumpValueImpl, so
 * the list may hold only that type when it is written.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.impl.thread.ThreadDumpValueImpl;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValue;
import com.sap.jvm.profiling.snapshot.thread.ThreadDumpValuesColumn;
import com.sap.jvm.profiling.thread.ThreadDump;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ThreadDumpValuesColumnImpl implements SerializableColumn<ThreadDumpValue>, ThreadDumpValuesColumn {

  private static final int VERSION = 0;

  public int size() {
    return threadValues.size();
  }
  
  /**
   * Package-visible and replaced wholesale by fromList.
   */
  List<ThreadDumpValue> threadValues = new ArrayList<ThreadDumpValue>();
  ThreadDump threadDump;

  public void fromList(List<ThreadDumpValue> list) {
    // Copies the list, so later changes to the caller's list do not affect this column.
    this.threadValues = new ArrayList<ThreadDumpValue>(list);
  }

  public ThreadDumpValue get(int index) {
    return threadValues.get(index);
  }

  public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
    reader.readVersion(VERSION);
    // read appends and never clears, so values already in the column stay ahead of the ones read.
    int numThreads = reader.readInt32();
    for (int i = 0; i < numThreads; i++) {
      reporter.reportNextOrThrow();
      // The third constructor argument is always null here.
      threadValues.add(new ThreadDumpValueImpl(reader, threadDump, null));
    }
  }

  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    writer.writeVersion(VERSION);
    writer.writeInt32(threadValues.size());
    for (ThreadDumpValue threadDumpValue : threadValues) {
      reporter.reportNextOrThrow();
      ((ThreadDumpValueImpl) threadDumpValue).write(writer);
    }
  }

  public long getWork(int size) {
    // Ignores its argument and returns the current number of values.
    return threadValues.size();
  }
}
