/*
 * Describes a request for a calling root finder limited to a set of packages, with the method
 * filter and inline filter held by PackagesWithInlineBase. An element comes from defaults, from
 * explicit packages and filters, or from a ResourceReader. createRootFinder delegates to the base
 * class's calling conversion of that state.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.util.PackagesWithInlineBase;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement;

import java.io.IOException;
import java.util.Arrays;

/**
 * Element which requests to create a calling root finder for the given packages.
 * 
 */
public final class UsePackagesAsCallingRoots extends PackagesWithInlineBase implements CallingRootFinderElement {
  private static final String TAG = "create calling root finder from packages";

  public UsePackagesAsCallingRoots() {
    // No packages and null filters; toString then shows "[]" for the packages and "null" for the
    // inline filter.
    super(new PackageName[0], null, null);
  }

  public UsePackagesAsCallingRoots(final PackageName[] packages, final MethodFilter filter,
      final MethodFilter inlineFilter) {
    super(packages, filter, inlineFilter);
  }

  public UsePackagesAsCallingRoots(final ResourceReader reader) throws IOException {
    // Passes false to the base reader constructor, matching the called counterpart.
    super(reader, false);
  }

  @Override
  public boolean equals(final Object obj) {
    // Restricted to this final type before the base compares the stored packages and filters.
    if (obj instanceof UsePackagesAsCallingRoots) {
      return super.equals(obj);
    } else {
      return false;
    }
  }

  @Override
  public String toString() {
    return "create a calling root finder for the selected packages " + Arrays.toString(getPackages())
        + " with inline filter " + getInlineFilter();
  }

  @Override
  public CallingRootFinder createRootFinder() {
    // Calling-direction counterpart of asCalledRootFinder, applied to the same package and filter
    // data.
    return asCallingRootFinder();
  }

  public String getTag() {
    return TAG;
  }
}
