/*
 * A stateless called-root-finder element that produces a CalledTopOfStackRootFinder. Its stored
 * form is only a version number, and all instances compare equal and share one hash code taken
 * from the fixed toString text.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledTopOfStackRootFinder;

import java.io.IOException;

/**
 * A called root finder element which recognizes the top-of-stack frames of the
 * threads as roots.
 */
public class UseTopOfStackAsCalledRoots implements CalledRootFinderElement {

  private static final String TAG = "create called top of stack root finder";

  private static final int VERSION = 0;

  public UseTopOfStackAsCalledRoots() {
  }

  public UseTopOfStackAsCalledRoots(ResourceReader reader) throws IOException {
    // Only the version is stored, so nothing else is read.
    reader.readVersion(0, VERSION);
  }

  @Override
  public boolean equals(Object obj) {
    // With no fields, any instance of this class equals any other.
    return obj instanceof UseTopOfStackAsCalledRoots;
  }

  @Override
  public int hashCode() {
    // toString returns constant text, so every instance hashes the same, which matches equals.
    return toString().hashCode();
  }

  @Override
  public String toString() {
    return "tops of stack root finder";
  }

  public void write(ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
  }

  @Override
  public CalledRootFinder createRootFinder() {
    // A new finder is created on each call.
    return new CalledTopOfStackRootFinder();
  }

  public String getTag() {
    return TAG;
  }
}
