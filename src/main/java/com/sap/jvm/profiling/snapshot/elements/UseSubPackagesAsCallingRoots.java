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
 * Calling root finder element selecting methods by package prefix, sub-packages included. State
 * and serialization live in PackagesWithInlineBase.
 */
public final class UseSubPackagesAsCallingRoots extends PackagesWithInlineBase
    implements CallingRootFinderElement {

  private static final String TAG = "create calling root finder from packages and sub packages";

  public UseSubPackagesAsCallingRoots() {
    // No packages and neither a filter nor an inline filter.
    super(new PackageName[0], null, null);
  }

  /**
   * Constructs a new root finder for calling methods from a selection of
   * package prefixes.
   * 
   * @param packages
   *          the selected packages including their sub-packages.
   * @param filter
   *          the method filter only methods passing this filter are calling
   *          roots.
   * @param inlineFilter
   *          methods which pass the inline check are transparent, i.e. their
   *          caller aren't regarded.
   */
  public UseSubPackagesAsCallingRoots(PackageName[] packages,
      MethodFilter filter, MethodFilter inlineFilter) {
    super(packages, filter, inlineFilter);
  }

  public UseSubPackagesAsCallingRoots(ResourceReader reader) throws IOException {
    // Passing true makes version 0 data, which holds plain package names, resolve to names that
    // include sub-packages.
    super(reader, true);
  }

  @Override
  public boolean equals(Object obj) {
    // Equality requires the same class, so a called root element with the same settings never
    // matches. Beyond that, the base class compares the filter and the inline filter.
    if (obj instanceof UseSubPackagesAsCallingRoots)
      return super.equals(obj);

    return false;
  }

  @Override
  public String toString() {
    return "create a calling root finder for the selected packages and sub packages "
        + Arrays.toString(getPackages())
        + " with inline filter "
        + getInlineFilter();
  }

  @Override
  public CallingRootFinder createRootFinder() {
    // Only the filter and the inline filter are handed to the finder.
    return asCallingRootFinder();
  }

  public String getTag() {
    return TAG;
  }
}
