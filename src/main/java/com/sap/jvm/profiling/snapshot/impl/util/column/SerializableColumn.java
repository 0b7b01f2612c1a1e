package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.column.ObjectColumn;

import java.io.IOException;
import java.util.List;

/**
 * Interface for columns.
 * 
 * @param <T>
 *          type of the values in this column
 */
public interface SerializableColumn<T> extends ObjectColumn<T> {
  /**
   * set this column to list
   */
  void fromList(List<T> list);

  /**
   * read this column
   */
  void read(ResourceReader reader, ProgressReporter reporter) throws IOException;

  /**
   * write this column
   */
  void write(ResourceWriter writer, ProgressReporter reporter) throws IOException;

  /**
   * Expected number of progress steps for size rows, matching the reportNextOrThrow calls in read
   * and write. For example, SocketIdColumn returns 500 for 500 rows.
   */
  long getWork(int size);
}
