/*
 * Describes a request for a calling root finder built from selected methods, with a method filter
 * and an inline filter stored by MethodsWithInlineBase. An element is built with defaults, from
 * explicit methods and filters, or from a ResourceReader. createRootFinder delegates to the base
 * class's calling conversion, unlike the called variant, which builds its finder from the filters
 * itself.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.util.MethodsWithInlineBase;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement;

import java.io.IOException;
import java.util.Arrays;

/**
 * Element which requests to create a calling root finder for the given methods.
 * 
 */
public final class UseMethodsAsCallingRoots extends MethodsWithInlineBase implements CallingRootFinderElement {
  private static final String TAG = "create calling root finder from methods";

  public UseMethodsAsCallingRoots() {
    // Empty methods with null filters; toString then shows "[]" and "null".
    super(new MethodObject[0], null, null);
  }

  public UseMethodsAsCallingRoots(final MethodObject[] methods, final MethodFilter filter,
      final MethodFilter inlineFilter) {
    super(methods, filter, inlineFilter);
  }

  public UseMethodsAsCallingRoots(final ResourceReader reader) throws IOException {
    super(reader);
  }

  @Override
  public boolean equals(final Object obj) {
    // Restricted to this final type, with the stored methods and filters compared by the base.
    if (obj instanceof UseMethodsAsCallingRoots) {
      return super.equals(obj);
    } else {
      return false;
    }
  }

  @Override
  public String toString() {
    return "create a calling root finder for the selected methods " + Arrays.toString(getMethods())
        + " with inline filter " + getInlineFilter();
  }

  @Override
  public CallingRootFinder createRootFinder() {
    // Base-class calling conversion of the stored methods and filters.
    return asCallingRootFinder();
  }

  public String getTag() {
    return TAG;
  }
}
