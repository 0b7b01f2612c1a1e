/*
 * Keeps reentrant locks as a single long column of object ids in the inherited long-column
 * storage, and builds a fresh ReentrantLockObject from that id on each get. fromList fills the
 * column from the list. read and write put the version marker first and then the base class's
 * column data, so both sides must keep that order. getWork is not declared here, so it comes from
 * the base class.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.sync.ReentrantLockObject;

import java.io.IOException;
import java.util.List;

public class ReentrantLockColumn extends LongColumnBase implements SerializableColumn<ReentrantLockObject> {

  private static final int VERSION = 1;
  private static final int OBJECT_ID_COLUMN = 0;

  public ReentrantLockColumn() {
    // One long column, addressed by OBJECT_ID_COLUMN.
    super(1);
  }

  public void fromList(List<ReentrantLockObject> list) {
    int nrOfRows = list.size();
    // setNrOfRows hands back the backing arrays; the id array is allocated here with one slot per
    // list entry.
    long[][] values = setNrOfRows(nrOfRows);
    values[OBJECT_ID_COLUMN] = new long[nrOfRows];
    for (int i = 0; i < nrOfRows; i++) {
      values[OBJECT_ID_COLUMN][i] = list.get(i).getObjectId();
    }
    // Called only after every id is stored, so it sees the finished column.
    convertColumnIfPossible(OBJECT_ID_COLUMN);
  }

  public ReentrantLockObject get(int index) {
    // A new object is built on every call, so two gets of the same index give distinct objects
    // with the same id.
    return new ReentrantLockObject(getValue(OBJECT_ID_COLUMN, index));
  }

  public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
    reader.readVersion(VERSION);
    readColumns(reader, reporter);
  }

  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    writer.writeVersion(VERSION);
    writeColumns(writer, reporter);
  }
}
