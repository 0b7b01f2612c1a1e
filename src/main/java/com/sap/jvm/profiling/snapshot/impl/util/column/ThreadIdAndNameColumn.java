/*
 * Holds thread id and name records as an array indexed by row, filled either from a list or from a
 * stream. The stream layout is the version, an int32 element count and then each record in row
 * order, and read and write report progress once per record.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;

import java.io.IOException;
import java.util.List;

public class ThreadIdAndNameColumn implements Column<ThreadIdAndName> {
  /** Version number set for externalization. */
  private static final int VERSION = 0;

  /**
   * Assigned by fromList or read; get, size and write use the array as last assigned.
   */
  private ThreadIdAndName[] idsAndNames;

  @Override
  public void fromList(List<ThreadIdAndName> list) {
    idsAndNames = list.toArray(new ThreadIdAndName[list.size()]);
  }

  @Override
  public ThreadIdAndName get(int index) {
    return idsAndNames[index];
  }

  @Override
  public void read(ResourceReader reader, ProgressReporter reporter)
      throws IOException {
    reader.readVersion(VERSION);
    idsAndNames = new ThreadIdAndName[reader.readInt32()];
    for (int i = 0; i < idsAndNames.length; i++) {
      reporter.reportNextOrThrow();
      idsAndNames[i] = new ThreadIdAndName(reader);
    }
  }

  @Override
  public int size() {
    return idsAndNames.length;
  }

  @Override
  public void write(ResourceWriter writer, ProgressReporter reporter)
      throws IOException {
    writer.writeVersion(VERSION);
    writer.writeInt32(idsAndNames.length);
    for (ThreadIdAndName t : idsAndNames) {
      reporter.reportNextOrThrow();
      t.write(writer);
    }
  }

  @Override
  public long getWork(int size) {
    // Work equals the element count, one progress step per record.
    return size;
  }

}
