/*
 * Describes a request for a called root finder limited to a set of packages, with a method filter
 * and an inline filter kept in PackagesWithInlineBase. An element is built empty, from explicit
 * packages and filters, or from a ResourceReader. createRootFinder lets the base class convert the
 * stored packages and filters into a called root finder.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.util.PackagesWithInlineBase;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;

import java.io.IOException;
import java.util.Arrays;

/**
 * Element which requests to create a called root finder for the given packages.
 * 
 */
public final class UsePackagesAsCalledRoots extends PackagesWithInlineBase implements CalledRootFinderElement {
  private static final String TAG = "create called root finder from packages";

  public UsePackagesAsCalledRoots() {
    // Zero-length package array with both filters null; toString then prints "[]" and "null".
    super(new PackageName[0], null, null);
  }

  public UsePackagesAsCalledRoots(final PackageName[] packages, final MethodFilter filter,
      final MethodFilter inlineFilter) {
    super(packages, filter, inlineFilter);
  }

  public UsePackagesAsCalledRoots(final ResourceReader reader) throws IOException {
    // Passes false to the base reader constructor, the same value the calling counterpart passes.
    super(reader, false);
  }

  @Override
  public boolean equals(final Object obj) {
    // Only this final type qualifies; the base compares the packages and filters.
    if (obj instanceof UsePackagesAsCalledRoots) {
      return super.equals(obj);
    } else {
      return false;
    }
  }

  @Override
  public String toString() {
    return "create a called root finder for the selected packages " + Arrays.toString(getPackages())
        + " with inline filter " + getInlineFilter();
  }

  @Override
  public CalledRootFinder createRootFinder() {
    // Called-direction conversion; the calling element applies asCallingRootFinder to the same
    // stored data.
    return asCalledRootFinder();
  }

  public String getTag() {
    return TAG;
  }
}
