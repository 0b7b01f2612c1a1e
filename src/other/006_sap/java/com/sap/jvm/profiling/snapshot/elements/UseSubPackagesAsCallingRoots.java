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
 * Configuration element that builds a calling root finder from the inherited package list and
 * filters; this class adds no state of its own.
 */
public final class UseSubPackagesAsCallingRoots
extends PackagesWithInlineBase
implements CallingRootFinderElement
{
  private static final String TAG = "create calling root finder from packages and sub packages";

  public UseSubPackagesAsCallingRoots() {
    // Starts with an empty package array rather than a null one, and with no filters.
    super(new PackageName[0], null, null);
  }

  /**
   * Creates a new element.
   *
   * @param  pkgnms       The packages for the new calling root finder.
   * @param  filter       The elements filter, or <code>null</code>.
   * @param  inlineFilter The inline filter, or <code>null</code>.
   */
  public UseSubPackagesAsCallingRoots(final PackageName[] pkgnms, final MethodFilter filter,
                                      final MethodFilter inlineFilter)
  {
    super(pkgnms, filter, inlineFilter);
  }

  public UseSubPackagesAsCallingRoots(final ResourceReader reader)
  throws IOException
  {
    super(reader, true);
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    // Objects of other classes are never equal, even with identical inherited packages and
    // filters; for this class the inherited comparison decides.
    if(obj instanceof UseSubPackagesAsCallingRoots) {
      return super.equals(obj);
    }
    return false;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return "create a calling root finder for the selected packages and sub packages "
            + Arrays.toString(getPackages()) + " with inline filter " + getInlineFilter();
  }

  /**
   * Creates the calling root finder for the selected packages and sub packages.
   *
   * @return The calling root finder.
   */
  public CallingRootFinder createRootFinder() {
    // Builds the finder from the inherited packages and filters.
    return asCallingRootFinder();
  }

  public String getTag() {
    return TAG;
  }
}
