package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Resource name element to remove all inlining rules.
 *
 */
public class RemoveInliners implements ResourceNameElement {

  private static final String TAG = "remove inliners";
  private static final int VERSION = 0;

  /**
   * Creates a an element removing inliners.
   */
  public RemoveInliners() {
  }

  /**
   * Creates the element from the {@link ResourceReader}.
   * 
   * @param reader
   *          the reader
   * @throws IOException
   *           if an I/O error occurs
   */
  public RemoveInliners(ResourceReader reader) throws IOException {
   reader.readVersion(VERSION, VERSION);
  }

  @Override
  public boolean equals(Object obj) {
    return obj instanceof RemoveInliners;
  }

  @Override
  public int hashCode() {
    return this.toString().hashCode();
  }

  @Override
  public String toString() {
    return "removing the inliners";
  }

  @Override
  public void write(ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
  }

  @Override
  public String getTag() {
    return TAG;
  }

  /**
   * Returns if the {@link ResourceName} represents a set of inlining rules or not. I.e. if the set is not empty after
   * removing inliners previously created.
   * @param resourceName the name to test
   * @return <code>true</code> if the name represents an inlining rule
   */
  public static boolean isInlining(ResourceName resourceName) {
    boolean hasInliner = false;
    for (ResourceNameElement resourceNameElement : resourceName) {
      if (resourceNameElement instanceof InlineByFilter) {
        hasInliner = true;
      } else if (resourceNameElement instanceof RemoveInliners) {
        hasInliner = false;
      }
    }
    // Both lists are immutable empty lists. An element built this way returns lists from its
    // getters that reject modification.
    return hasInliner;
  }
}
