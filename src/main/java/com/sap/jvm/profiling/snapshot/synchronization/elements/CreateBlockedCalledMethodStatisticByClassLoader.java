package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/** blocked called method statistic by class loader */
public final class CreateBlockedCalledMethodStatisticByClassLoader implements ResourceNameElement {

  static final private String TAG = "create blocked called method statistic by class loader for the synchronization trace";

  public String getTag() {
    return TAG;
  }

  public CreateBlockedCalledMethodStatisticByClassLoader() {
    // default constructor
  }

  /**
   * @param resourceReader resource reader
   * @throws IOException never thrown, as nothing is read
   */
  public CreateBlockedCalledMethodStatisticByClassLoader(final ResourceReader resourceReader)
      throws IOException {
    // nothing to read
  }

  /**
   * Checks if the given object is equal to this object using the following algorithms: First
   * test if the objects are the same (through the == sign). Second check if the given object has
   * the same type.
   * 
   * @param object The object to be checked
   * @return <code>true</code> when the objects are equal; <code>false</code> or else.
   */
  
  public boolean equals(final Object object) {
    // A fast path only. A null argument fails the instanceof test below and yields false.
    if (this == object) {
      return true;
    } else if (object instanceof CreateBlockedCalledMethodStatisticByClassLoader) {
      // Any instance counts as equal, since the class carries no per-instance state.
      return true;
    } else {
      return false;
    }
  }

  /**
   * The hash code for an instance of <code>CreateBlockedCalledMethodStatisticByClassLoader</code> is
   * the hash code of its string representation.
   * 
   * @return The hash code of the object
   */
  
  public int hashCode() {
    // toString returns a fixed string, so all instances share one hash code, as equals requires.
    // Changing the wording changes the hash code.
    return toString().hashCode();
  }

  
  public String toString() {
    return "blocked called method statistic by class loader for the synchronization trace";
  }

  
  /**
   * Nothing is written, matching the reader constructor, which consumes nothing. A new field must
   * be added to both sides in the same order.
   */
  public void write(final ResourceWriter resourceWriter) throws IOException {
    // default implementation
  }

}
