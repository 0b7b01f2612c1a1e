/*
 * A resource name element built on a method filter array held by its superclass; equality,
 * hashing, text and serialization delegate to that superclass, with this class adding a type
 * check, a hash mask and its own description.
 */
package com.sap.jvm.profiling.presentation.typed.allocationtrace;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.elements.ElementWithMethodFilters;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

public final class CreateCalledFilterStatisticProvider
  extends ElementWithMethodFilters
  implements ResourceNameElement {
  private static final String TAG
    = "create called filter statistic provider for the allocation trace";

  public String getTag() {
    return TAG;
  }
  
  public CreateCalledFilterStatisticProvider(final MethodFilter[] filters) {
    super(filters);
  }
  
  public CreateCalledFilterStatisticProvider(final ResourceReader stream)
    throws IOException {

    super(stream);
  }

  @Override
  public boolean equals(final Object o) {
    // Rejects other ElementWithMethodFilters subclasses before the superclass compares filters.
    if(o instanceof CreateCalledFilterStatisticProvider) {
      return super.equals(o);
    }
    return false;
  }

  @Override
  public int hashCode() {
    // XOR with a fixed mask separates this hash from the tree provider's, whose mask differs, even
    // when both hold equal filters.
    return 0x78643a3 ^ super.hashCode();
  }

  @Override
  public String toString() {
    return "the called filter statistic provider for the allocation trace "
      + "containing the following "+this.getFilters().length+" filters:" 
      + this.getFiltersAsString(true) ;
  }
  
  public void write(final ResourceWriter stream) throws IOException {
    this.writeFilters(stream);
  }
}
