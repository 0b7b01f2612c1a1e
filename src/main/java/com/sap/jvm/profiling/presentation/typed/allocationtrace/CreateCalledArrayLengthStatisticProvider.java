/*
 * Stateless resource name element: nothing is stored, so equality is by class alone, every
 * instance has the same hash, and reading or writing it moves no bytes.
 */
package com.sap.jvm.profiling.presentation.typed.allocationtrace;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateCalledArrayLengthStatisticProvider
  implements ResourceNameElement {

  private static final String TAG
    = "create called array length statistic provider for the allocation trace";

  public String getTag() {
    return TAG;
  }
  
  public CreateCalledArrayLengthStatisticProvider() {
  }
  
  public CreateCalledArrayLengthStatisticProvider(final ResourceReader stream)
    throws IOException {
  }

  @Override
  public boolean equals(final Object o) {
    return o instanceof CreateCalledArrayLengthStatisticProvider;
  }
  
  @Override
  public int hashCode() {
    return this.toString().hashCode();
  }
  
  @Override
  public String toString() {
    // This text differs from TAG, and it also feeds hashCode, so editing it changes the hash of
    // every instance but not equality.
    return "called array length statistic provider for the allocation trace";
  }
  
  public void write(final ResourceWriter stream) throws IOException {
  }
}
