/*
 * Wraps a single method filter and turns it into a CallingNonFilteredRootFinder. The filter is
 * held as a one-element array in ElementWithMethodFilters. Persistence is split between the base
 * and this class: write stores the filters first and a version number after them, and the reader
 * constructor reads them in the same order.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingNonFilteredRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement;

import java.io.IOException;

/**
 * Element which requests to create {@link CallingNonFilteredRootFinder} using the given method filter.
 * 
 */
public class UseNonFilteredAsCallingRoots extends ElementWithMethodFilters implements CallingRootFinderElement {
  private static final String TAG = "create calling non-filtered root finder";
  /**
   * Version value written after the filters and checked after the base has read them.
   */
  private static final int VERSION = 0;

  public UseNonFilteredAsCallingRoots() {
    // A one-slot array holding null keeps the shape that createRootFinder relies on when it reads
    // index 0.
    super(new MethodFilter[] { null });
  }

  public UseNonFilteredAsCallingRoots(MethodFilter filter) {
    super(new MethodFilter[] { filter });
  }

  public UseNonFilteredAsCallingRoots(final ResourceReader reader) throws IOException {
    super(reader);
    // Runs only after super(reader) has consumed the filters, because write places the version
    // after them.
    reader.readVersion(VERSION, VERSION);
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj instanceof UseNonFilteredAsCallingRoots) {
      return super.equals(obj);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Mixes the tag's hash into the base hash, so this element's hash depends on both its kind and
    // its filter.
    return TAG.hashCode() ^ super.hashCode();
  }

  @Override
  public String toString() {
    return "non-filtered calling root finder using the filter " + getFiltersAsString(false);
  }

  public void write(final ResourceWriter writer) throws IOException {
    writeFilters(writer);
    writer.writeVersion(VERSION);
  }

  @Override
  public CallingRootFinder createRootFinder() {
    // Uses the first slot only; every constructor shown here supplies exactly one filter.
    return new CallingNonFilteredRootFinder(getFilters()[0]);
  }

  public String getTag() {
    return TAG;
  }
}
