/*
 * A stateless resource name element: any two instances are equal and share one hash code, and the
 * object reads and writes no bytes, so only its class and its fixed tag tell it apart.
 */
package com.sap.jvm.profiling.presentation.typed;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

public final class CreateTypedTableModel implements ResourceNameElement {
  private static final String TAG = "create typed table model";

  public String getTag() {
    return TAG;
  }
  
  public CreateTypedTableModel() {
  }

  public CreateTypedTableModel(ResourceReader stream) throws IOException {
  }
  
  @Override
  public boolean equals(final Object o) {
    return o instanceof CreateTypedTableModel;
  }
  
  @Override
  public int hashCode() {
    // Hashing the constant toString text gives every instance the same hash, which keeps hashCode
    // consistent with the class-only equals.
    return this.toString().hashCode();
  }
  
  @Override
  public String toString() {
    return "a typed table model";
  }

  public void write(ResourceWriter stream) throws IOException {
  }
}
