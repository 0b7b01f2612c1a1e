/*
 * Holds SynchronizationEventId values in an array and serializes them as a version, an int32
 * count, and then each id's own encoding. read rebuilds each id from the reader in the same order
 * that write emitted them, with one progress call per element.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.SynchronizationEventId;

import java.io.IOException;
import java.util.List;

public class SynchronizationEventIdColumn implements SerializableColumn<SynchronizationEventId> {

  private static final int VERSION = 0;

  /**
   * Null until fromList or read runs, so either must come before size, get or write.
   */
  private SynchronizationEventId[] ids;

  public void fromList(List<SynchronizationEventId> list) {
    // Copies the list's references into a new array sized to the list.
    ids = list.toArray(new SynchronizationEventId[list.size()]);
  }

  public SynchronizationEventId get(int index) {
    return ids[index];
  }

  public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
    reader.readVersion(VERSION);
    // The element count written by write sizes the array before the ids are read.
    ids = new SynchronizationEventId[reader.readInt32()];
    for (int i = 0; i < ids.length; i++) {
      reporter.reportNextOrThrow();
      ids[i] = new SynchronizationEventId(reader);
    }
  }

  public int size() {
    return ids.length;
  }

  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    writer.writeVersion(VERSION);
    writer.writeInt32(ids.length);
    for (SynchronizationEventId id : ids) {
      reporter.reportNextOrThrow();
      id.write(writer);
    }
  }

  /**
   * One work unit per id, matching one reportNextOrThrow per element.
   */
  public long getWork(int size) {
    return size;
  }
}
