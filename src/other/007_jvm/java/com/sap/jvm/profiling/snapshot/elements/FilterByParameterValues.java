/*
 * Holds an array of method parameter values used as a filter criterion. addToFilter passes the
 * values to a MethodParameterFilter, and write and the reading constructor persist them as a
 * version, a count, and then each value in its own format. Unlike the socket filter elements,
 * equality and hashing compare the value arrays element by element rather than through a derived
 * filter.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodParameterFilter;

import java.io.IOException;
import java.util.Arrays;

public final class FilterByParameterValues implements ResourceNameElement, MethodParameterFilterElement {
  private static final String TAG = "filter by method parameter values";
  private static final int VERSION = 0;
  private final Parameter[] values;

  public FilterByParameterValues(final Parameter[] values) {
    this.values = values;
  }

  public FilterByParameterValues(final ResourceReader reader) throws IOException {
    reader.readVersion(0, VERSION);

    // Each value is decoded by Parameter.read, which must consume exactly what Parameter.write
    // produced; otherwise the next entry would start at the wrong position.
    values = new Parameter[reader.readInt32()];
    for (int i = 0; i < values.length; i++) {
      values[i] = Parameter.read(reader);
    }
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof FilterByParameterValues)) {
      return false;
    }

    final FilterByParameterValues other = (FilterByParameterValues)obj;
    // Arrays.equals compares entries pairwise and in order, so [a, b] and [b, a] are not equal.
    return Arrays.equals(values, other.values);
  }

  @Override
  public int hashCode() {
    // Arrays.hashCode agrees with Arrays.equals, so XORing it with a constant stays consistent
    // with equals.
    return 0x7af2662 ^ Arrays.hashCode(values);
  }

  @Override
  public String toString() {
    return "Filter by the values " + Arrays.toString(values);
  }

  @Override
  public void write(final ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);

    writer.writeInt32(values.length);
    for (int i = 0; i < values.length; i++) {
      values[i].write(writer);
    }
  }

  public final Parameter[] getValues() {
    return values;
  }

  /**
   * Passes the array itself to the filter, not a copy.
   */
  public void addToFilter(MethodParameterFilter filter) {
    filter.filterByValues(values);
  }

  @Override
  public String getTag() {
    return TAG;
  }
}
