package com.sap.jvm.profiling.snapshot.synchronization.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/** blocked calling thread name statistic */
public final class CreateBlockedCallingThreadNameStatistic implements ResourceNameElement {

  static final private String TAG = "create blocked calling thread name statistic for the synchronization trace";

  public String getTag() {
    return TAG;
  }

  public CreateBlockedCallingThreadNameStatistic() {
    // default constructor
  }
  
  /**
   * @param resourceReader resource reader
   * @throws IOException never thrown, as nothing is read
   */
  public CreateBlockedCallingThreadNameStatistic(final ResourceReader resourceReader) throws IOException {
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
    } else if (object instanceof CreateBlockedCallingThreadNameStatistic) {
      // With no instance fields, all instances of this type compare equal.
      return true;
    } else {
      return false;
    }
  }

  /**
   * The hash code for an instance of <code>CreateBlockedCallingThreadNameStatistic</code> is the
   * hash code of its string representation.
   * 
   * @return The hash code of the object
   */
  
  public int hashCode() {
    // The string from toString is fixed, so every instance hashes alike, consistent with equals.
    // Rewording it changes the hash code.
    return toString().hashCode();
  }

  
  public String toString() {
    return "blocked calling thread name statistic for the synchronization trace";
  }

  
  /**
   * Nothing is written, and the reader constructor reads nothing. Any field added later must be
   * handled on both sides in the same order.
   */
  public void write(final ResourceWriter resourceWriter) throws IOException {
    // default implementation
  }

}
