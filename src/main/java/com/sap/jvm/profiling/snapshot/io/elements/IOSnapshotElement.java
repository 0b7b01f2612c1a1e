/*
 * An element of an I/O snapshot configuration that is identified only by an integer id. The id is
 * what it stores in a resource stream, its hash code, and the only thing equals compares.
 */
package com.sap.jvm.profiling.snapshot.io.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotElement;

import java.io.IOException;

/**
 * The class for elements in an I/O snapshot
 * configuration.
 *
 */
public final class IOSnapshotElement implements SnapshotElement {
  private static final String TAG = "io snapshot element";

  public String getTag() {
    return TAG;
  }

  private final int id;

  public IOSnapshotElement(int id) {
    this.id = id;
  }

  public IOSnapshotElement(ResourceReader resourceReader) throws IOException {
    // Reads the same single 32-bit value that write emits, so both sides must stay in step.
    this.id = resourceReader.readInt32();
  }

  public int getId() {
    return id;
  }

  @Override
  public int hashCode() {
    // The id is its own hash, so elements with equal ids always hash alike.
    return id;
  }


  @Override
  public String toString() {
    // Constant text; it leaves out the id, so different elements print the same.
    return "io snapshot element";
  }

  @Override
  public boolean equals(Object obj) {
    if (obj != null && obj instanceof IOSnapshotElement) {
      return ((IOSnapshotElement) obj).id == this.id;
    }
    return false;
  }

  public void write(ResourceWriter resourceWriter) throws IOException {
    resourceWriter.writeInt32(id);
  }
}
