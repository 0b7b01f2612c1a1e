/*
 * Describes a request for a calling open file statistic on the I/O trace, tied to one open file
 * filter, named by a resource name. The name comes from the caller or from a resource stream, and
 * write puts it back through the name's own write method, so equality, hashing and the stored form
 * all rest on that single name.
 */
package com.sap.jvm.profiling.snapshot.io.elements;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This element specifies that a calling open file statistic
 * should be created.
 *
 */
public final class CreateCallingOpenFileStatistic implements ResourceNameElement {
  private static final String TAG = "create calling open file statistic for the io trace";

  public String getTag() {
    return TAG;
  }

  private final ResourceName openFileFilterName;

  public CreateCallingOpenFileStatistic(ResourceName openFileFilterName) {
    this.openFileFilterName = openFileFilterName;
  }

  /**
   * Reads exactly the one resource name that write emits, so the two must change together.
   */
  public CreateCallingOpenFileStatistic(ResourceReader resourceReader) throws IOException {
    openFileFilterName = resourceReader.readResourceName();
  }

  public ResourceName getOpenFileFilterName() {
    return openFileFilterName;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof CreateCallingOpenFileStatistic)) {
      return false;
    }
    CreateCallingOpenFileStatistic other = (CreateCallingOpenFileStatistic) obj;
    // Because the class is final, the instanceof test keeps equals symmetric.
    return this.openFileFilterName.equals(other.openFileFilterName);
  }

  @Override
  public int hashCode() {
    // Mixes the constant display text with the filter name's hash, so equal filter names give
    // equal hashes.
    return 37 * toString().hashCode() + openFileFilterName.hashCode();
  }

  @Override
  public String toString() {
    return "calling open file statistic for the I/O trace";
  }

  public void write(ResourceWriter resourceWriter) throws IOException {
    openFileFilterName.write(resourceWriter);
  }
}
