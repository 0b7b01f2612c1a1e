/*
 * Stateless marker element in a resource name, the counterpart of SwitchToCalled: all instances
 * compare equal, and only a format version is written and read.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class SwitchToCalling implements ResourceNameElement {

  private static final String TAG = "switch from called to calling";
  private static final int VERSION = 0;

  public SwitchToCalling() {
  }

  public SwitchToCalling(ResourceReader reader) throws IOException {
    // Reads the version header with 0 as both lower and upper bound; write stores nothing after
    // it.
    reader.readVersion(VERSION, VERSION);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof SwitchToCalling;
  }

  @Override
  public int hashCode() {
    // Fixed hash agrees with the type-only equals check.
    return 1945531959;
  }

  @Override
  public String toString() {
    return "switch from called to calling.";
  }

  @Override
  public void write(ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
  }

  @Override
  public String getTag() {
    return TAG;
  }
}
