/*
 * Holds one method parameter spec name as a filter criterion. It persists the name as a version
 * followed by the string, and passes it into a MethodParameterFilter through addToFilter. Equality
 * and hashing depend only on that name, so two elements built from the same name can stand in for
 * each other as map keys.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodParameterFilter;

import java.io.IOException;

public final class FilterByMethodParameter implements ResourceNameElement, MethodParameterFilterElement {
  private static final String TAG = "filter by method parameter";
  private static final int VERSION = 0;
  private final String specName;

  public FilterByMethodParameter(final String specName) {
    this.specName = specName;
  }

  /**
   * Reads the fields in the order write emits them: first the version, then the spec name.
   */
  public FilterByMethodParameter(final ResourceReader reader) throws IOException {
    reader.readVersion(0, VERSION);

    specName = reader.readString();
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof FilterByMethodParameter)) {
      return false;
    }

    final FilterByMethodParameter other = (FilterByMethodParameter)obj;
    return other.specName.equals(specName);
  }

  @Override
  public int hashCode() {
    // XORs a fixed constant into the name's hash; equal names still give equal values, which keeps
    // this consistent with equals.
    return 0x27672 ^ specName.hashCode();
  }

  @Override
  public String toString() {
    return "Filter by the method parameter " + specName;
  }

  @Override
  public void write(final ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);

    writer.writeString(specName);
  }

  public final String getMethodParameterName() {
    return specName;
  }

  /**
   * Hands the spec name to the caller's filter instead of building a filter here, so several
   * elements can add criteria to the same filter.
   */
  public void addToFilter(MethodParameterFilter filter) {
    filter.filterBySpecName(specName);
  }

  @Override
  public String getTag() {
    return TAG;
  }
}
