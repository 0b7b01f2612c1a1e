package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/** blocked calling method statistic by class */
public final class CreateBlockedCallingMethodStatisticByClass implements ResourceNameElement {

  static final private String TAG = "create blocked calling method statistic by class for the synchronization trace";

  public String getTag() {
    return TAG;
  }

  public CreateBlockedCallingMethodStatisticByClass() {
    // default constructor
  }

  /**
   * @param resourceReader resource reader
   * @throws IOException never thrown, as nothing is read
   */
  public CreateBlockedCallingMethodStatisticByClass(final ResourceReader resourceReader) throws IOException {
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
    // A fast path only. Null and other types fail the instanceof test below.
    if (this == object) {
      return true;
    } else if (object instanceof CreateBlockedCallingMethodStatisticByClass) {
      // Every instance equals every other, because there are no instance fields.
      return true;
    } else {
      return false;
    }
  }

  /**
   * The hash code for an instance of <code>CreateBlockedCallingMethodStatisticByClass</code> is the
   * hash code of its string representation.
   * 
   * @return The hash code of the object
   */
  
  public int hashCode() {
    // toString is constant, so every instance hashes the same, consistent with equals. Changing
    // that wording changes the hash code.
    return toString().hashCode();
  }

  
  public String toString() {
    return "blocked calling method statistic by class for the synchronization trace";
  }

  
  /**
   * Writes nothing, in step with the reader constructor, which reads nothing. A field added later
   * must be written here and read there in the same order.
   */
  public void write(final ResourceWriter resourceWriter) throws IOException {
    // default implementation
  }

}
