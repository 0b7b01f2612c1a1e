/*
 * Identifies a network trace snapshot element by one int id, its only state. The reader
 * constructor reads that id and write emits it, each as one 32-bit value, and equality and hashing
 * both use it.
 */
package com.sap.jvm.profiling.snapshot.net.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotElement;

import java.io.IOException;

/**
 * Snapshot element to identify a network trace snapshot element.
 */
public final class NetworkSnapshotElement implements SnapshotElement {
  private static final String TAG = "network snapshot element";

  public String getTag() {
    return TAG;
  }
  /**
   * Immutable, and two elements with the same id are equal.
   */
  private final int id;
  
  public NetworkSnapshotElement(int id) {
    super();
    this.id = id;
  }
  
  public NetworkSnapshotElement(ResourceReader reader) throws IOException {
    super();
    // Must match write below: a single int32, nothing more.
    this.id = reader.readInt32();
  }
  
  public int getId() {
    return this.id;
  }

  @Override
  public int hashCode() {
    // The id itself serves as the hash, in line with equals comparing only ids.
    return this.id;
  }

  @Override
  public String toString() {
    // Prints the tag, not the id, so elements with different ids print the same text.
    return TAG;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj == null || !(obj instanceof NetworkSnapshotElement)) return false;
    else return ((NetworkSnapshotElement) obj).id == this.id;
  }

  public void write(ResourceWriter writer) throws IOException {
    writer.writeInt32(this.id);
  }
}
