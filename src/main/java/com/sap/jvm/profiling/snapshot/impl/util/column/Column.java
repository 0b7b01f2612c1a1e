/*
 * Contract for a typed, row-indexed column that is filled from a list or a resource stream and can
 * be written back.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;
import java.util.List;

public interface Column<T>
{
  int size();

  T get(int index);

  void fromList(List<T> list);

  void read(ResourceReader reader, ProgressReporter pr) throws IOException;

  void write(ResourceWriter writer, ProgressReporter pr) throws IOException;

  /**
   * Returns the progress work expected for a column of listSize rows.
   */
  long getWork(int listSize);
}
