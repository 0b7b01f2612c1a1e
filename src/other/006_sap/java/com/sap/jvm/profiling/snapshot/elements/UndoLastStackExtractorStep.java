/*
 * Stateless marker element in a resource name; instances hold nothing, equal any instance of this
 * type, and persist only a format version.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public class UndoLastStackExtractorStep implements ResourceNameElement {

  private static final String TAG = "undo last stack extractor step";
  private static final int VERSION = 0;

  public UndoLastStackExtractorStep() {
  }

  public UndoLastStackExtractorStep(ResourceReader reader) throws IOException {
    // Checks the stored version against 0 as both bounds before the object is usable.
    reader.readVersion(VERSION, VERSION);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof UndoLastStackExtractorStep;
  }

  @Override
  public int hashCode() {
    // Hash is derived from the fixed toString text, so every instance gets the same value.
    return toString().hashCode();
  }

  @Override
  public String toString() {
    return "undo last stack extractor step";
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
