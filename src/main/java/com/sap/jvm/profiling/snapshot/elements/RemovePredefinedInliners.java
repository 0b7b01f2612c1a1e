package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Removes inliners that have been added before.
 */
public class RemovePredefinedInliners implements ResourceNameElement {

  /**
   * Creates a new Object of this class.
   */
  public RemovePredefinedInliners() {
    // Nothing to be done.
  }


  /**
   * Loads this element from the given reader.
   * 
   * @param reader to read from
   * @throws IOException if the element cannot be read
   */
  public RemovePredefinedInliners(ResourceReader reader) throws IOException {
    // Consumes the version that write emits. Both sides use the same VERSION constant, so changing
    // it affects reading and writing together.
    reader.readVersion(VERSION, VERSION);
  }


  /**
   * Decides if the given resource name processes inliners. It processes inliners if a {@link InlineByPredefinedFilter}
   * occurs after the last inliner removing.
   * 
   * @param name to analyze
   * @return if the given resource name processes inliners
   */
  public static boolean isInlining(ResourceName name) {
    // The last relevant element wins. For example, [predefined inline, remove predefined] gives
    // false and the reverse order gives true. An empty name gives false.
    boolean hasInliner = false;
    for (ResourceNameElement element : name) {
      // Only InlineByPredefinedFilter and RemovePredefinedInliners count here. A RemoveInliners
      // element does not reset this result.
      if (element instanceof InlineByPredefinedFilter) {
        hasInliner = true;
      } else if (element instanceof RemovePredefinedInliners) {
        hasInliner = false;
      }
    }

    return hasInliner;
  }


  @Override
  public boolean equals(Object obj) {
    return (obj instanceof RemovePredefinedInliners);
  }


  @Override
  public int hashCode() {
    // Because all instances are equal, they must share one hash. It is derived from the fixed
    // toString text.
    return this.toString().hashCode();
  }


  @Override
  public String toString() {
    return "removing the predefined inliners";
  }


  /**
   * Writes this element to the given writer.
   * 
   * @param writer to write to
   * @throws IOException if the element cannot be written
   */
  public void write(ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
  }


  private static final int VERSION = 0;

  private static final String TAG = "remove predefined inliners";


  /**
   * Returns the elements serialization tag.
   */
  public String getTag() {
    return TAG;
  }
}
