/*
 * Describes a request for an open file statistic on the I/O trace, bound to one open file filter
 * named by a resource name. The name is passed in or read from a resource stream, and write emits
 * it again through the name's own write method, so equality, hash and stored form depend only on
 * that name.
 */
package com.sap.jvm.profiling.snapshot.io.elements;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * This element specifies that an open file statistic
 * should be created.
 *
 */
public final class CreateOpenFileStatistic implements ResourceNameElement {
  private static final String TAG = "create open file statistic for the io trace";

  public String getTag() {
    return TAG;
  }

  private final ResourceName openFileFilterName;

  public CreateOpenFileStatistic(ResourceName openFileFilterName) {
    this.openFileFilterName = openFileFilterName;
  }

  /**
   * Must consume exactly the one resource name that write produces.
   */
  public CreateOpenFileStatistic(ResourceReader resourceReader) throws IOException {
    openFileFilterName = resourceReader.readResourceName();
  }

  public ResourceName getOpenFileFilterName() {
    return openFileFilterName;
  }

  @Override
  public boolean equals(Object obj) {
    if (!(obj instanceof CreateOpenFileStatistic)) {
      return false;
    }
    CreateOpenFileStatistic other = (CreateOpenFileStatistic) obj;
    // The class is final, so this instanceof check keeps equals symmetric.
    return this.openFileFilterName.equals(other.openFileFilterName);
  }

  @Override
  public int hashCode() {
    // Stays consistent with equals, because toString returns constant text.
    return 37 * toString().hashCode() + openFileFilterName.hashCode();
  }

  @Override
  public String toString() {
    return "open file statistic for the io trace";
  }

  public void write(ResourceWriter resourceWriter) throws IOException {
    openFileFilterName.write(resourceWriter);
  }
}
