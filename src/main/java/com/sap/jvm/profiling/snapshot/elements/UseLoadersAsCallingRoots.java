/*
 * Describes a request for a calling root finder rooted at a set of class loaders, with the method
 * filter and inline filter kept in LoadersWithInlineBase. An element is built with defaults, from
 * explicit loaders and filters, or from a ResourceReader. createRootFinder delegates to the base
 * class's calling conversion of that stored state.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.util.LoadersWithInlineBase;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement;

import java.io.IOException;
import java.util.Arrays;

/**
 * Element which requests to create a calling root finder for the given class loaders.
 * 
 */
public final class UseLoadersAsCallingRoots extends LoadersWithInlineBase implements CallingRootFinderElement {
  private static final String TAG = "create calling root finder from class loaders";

  public UseLoadersAsCallingRoots() {
    // No loaders and null filters; toString prints the loaders as "[]" and the inline filter as
    // "null".
    super(new ClassLoaderObject[0], null, null);
  }

  public UseLoadersAsCallingRoots(final ClassLoaderObject[] loaders, final MethodFilter filter,
      final MethodFilter inlineFilter) {
    super(loaders, filter, inlineFilter);
  }

  public UseLoadersAsCallingRoots(final ResourceReader reader) throws IOException {
    super(reader);
  }

  @Override
  public boolean equals(final Object obj) {
    // Only this final type can be equal; the base compares the loaders and filters.
    if (obj instanceof UseLoadersAsCallingRoots) {
      return super.equals(obj);
    } else {
      return false;
    }
  }

  @Override
  public String toString() {
    return "create a calling root finder for the selected class loaders " + Arrays.toString(getLoaders())
        + " with inline filter " + getInlineFilter();
  }

  @Override
  public CallingRootFinder createRootFinder() {
    // Calling-direction counterpart of asCalledRootFinder, applied to the same loader and filter
    // data.
    return asCallingRootFinder();
  }

  public String getTag() {
    return TAG;
  }

}
