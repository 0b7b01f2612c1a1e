/*
 * Holds SocketId values in a plain array and serializes them as a version, an int32 count, and
 * then each id writing itself. The progress reporter is called once per element before it is read
 * or written, so getWork gives one unit per row.
 */
package com.sap.jvm.profiling.snapshot.impl.util.column;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.resource.SocketId;

import java.io.IOException;
import java.util.List;

public class SocketIdColumn implements SerializableColumn<SocketId> {

  private static final int VERSION = 0;

  /**
   * Starts empty, so size is 0 before fromList or read runs.
   */
  private SocketId[] socketIds = new SocketId[0];

  public void fromList(List<SocketId> list) {
    // toArray copies the references into a new array, so later changes to the list do not reach
    // this column.
    socketIds = list.toArray(new SocketId[list.size()]);
  }

  public SocketId get(int index) {
    return socketIds[index];
  }

  public void read(ResourceReader reader, ProgressReporter reporter) throws IOException {
    reader.readVersion(VERSION);
    // The count written by write sizes the array before any element is read.
    socketIds = new SocketId[reader.readInt32()];
    for (int i = 0; i < socketIds.length; i++) {
      // If this throws, reading stops with the array only partly filled.
      reporter.reportNextOrThrow();
      socketIds[i] = new SocketId(reader);
    }
  }

  public int size() {
    return socketIds.length;
  }

  public void write(ResourceWriter writer, ProgressReporter reporter) throws IOException {
    writer.writeVersion(VERSION);
    writer.writeInt32(socketIds.length);
    for (SocketId socketId : socketIds) {
      reporter.reportNextOrThrow();
      socketId.write(writer);
    }
  }

  /**
   * Returns its argument unchanged, one unit per reportNextOrThrow call; 10 rows give 10.
   */
  public long getWork(int size) {
    return size;
  }

}
