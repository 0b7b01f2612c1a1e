/*
 * Stores thread ids as long column 0 of the inherited storage and the names in a separate
 * UTF8StringColumn, with both indexed by the same row. fromList fills both from the list. read and
 * write handle the long columns first and then the names, so the stream order is version, ids,
 * names. getWork adds the base class's work to the name column's work.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndName;
import com.sap.jvm.profiling.snapshot.resource.ThreadIdAndNameColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongColumnBase;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumn;
import com.sap.jvm.profiling.snapshot.util.column.LongValueColumnImpl;

import java.io.IOException;
import java.util.List;

public class ThreadIdAndNameColumnImpl extends LongColumnBase implements SerializableColumn<ThreadIdAndName>, ThreadIdAndNameColumn {
  private static final int VERSION = 1;

  /**
   * A view over long column 0 of this object, returned by getIdColumn.
   */
  private final LongValueColumnImpl ids;
  private final UTF8StringColumn names;

  public ThreadIdAndNameColumnImpl() {
    // One long column, for the ids.
    super(1);
    ids = new LongValueColumnImpl(this, 0);
    names = new UTF8StringColumn();
  }

  public void fromList(List<ThreadIdAndName> list) {
    int nrOfRows = list.size();
    long[][] values = setNrOfRows(nrOfRows);
    // Ids are filled and handed to convertColumnIfPossible before the names are collected.
    values[0] = new long[nrOfRows];
    for (int i = 0; i < nrOfRows; i++) {
      values[0][i] = list.get(i).getId();
    }
    convertColumnIfPossible(0);
    // Names go into their own array and are then passed to the name column in the same row order
    // as the ids.
    UTF8String[] strings = new UTF8String[nrOfRows];
    for (int i = 0; i < nrOfRows; i++) {
      strings[i] = list.get(i).getUTFName();
    }
    names.setList(strings);
  }

  public ThreadIdAndName get(int index) {
    // Combines the id at the row with the name at the same row; both columns must hold the same
    // number of rows.
    return new ThreadIdAndName(getValue(0, index), names.get(index));
  }

  public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
    reader.readVersion(VERSION);
    readColumns(reader, reporter);
    // Must follow readColumns, since write puts the names after the long columns.
    names.read(reader, reporter);
  }

  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    writer.writeVersion(VERSION);
    writeColumns(writer, reporter);
    names.write(writer, reporter);
  }

  public long getWork(int size) {
    // Sums both parts; the same row count is passed to each.
    return super.getWork(size) + names.getWork(size);
  }

  
  public LongValueColumn getIdColumn() {
    return ids;
  }

  public UTF8StringColumn getNameColumn() {
    return names;
  }
}
