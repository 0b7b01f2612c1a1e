/*
 * Describes a request for a called root finder built from selected methods, with a method filter
 * and an inline filter kept in MethodsWithInlineBase. Instances come from defaults, from explicit
 * values, or from a ResourceReader. createRootFinder builds a CalledMethodFilterRootFinder
 * directly from the two filters rather than through a base conversion helper. The method array is
 * shown by toString but is not passed to the finder.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.util.MethodsWithInlineBase;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledMethodFilterRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;

import java.io.IOException;
import java.util.Arrays;

/**
 * Element which requests to create a {@link CalledMethodFilterRootFinder}.
 * 
 */
public final class UseMethodsAsCalledRoots extends MethodsWithInlineBase implements CalledRootFinderElement {
  private static final String TAG = "create called root finder from methods";

  public UseMethodsAsCalledRoots() {
    // Empty method array and null filters; a finder created from this default receives two null
    // filters.
    super(new MethodObject[0], null, null);
  }

  public UseMethodsAsCalledRoots(final MethodObject[] methods, final MethodFilter filter,
      final MethodFilter inlineFilter) {
    super(methods, filter, inlineFilter);
  }

  public UseMethodsAsCalledRoots(final ResourceReader reader) throws IOException {
    super(reader);
  }

  @Override
  public boolean equals(final Object obj) {
    // This final type only; the base compares the methods and filters.
    if (obj instanceof UseMethodsAsCalledRoots) {
      return super.equals(obj);
    } else {
      return false;
    }
  }

  @Override
  public String toString() {
    return "create a called root finder for the selected methods " + Arrays.toString(getMethods())
        + " with inline filter " + getInlineFilter();
  }

  @Override
  public CalledRootFinder createRootFinder() {
    // Only the filter and inline filter decide what the finder matches, so a change to the method
    // array alone has no effect here.
    return new CalledMethodFilterRootFinder(getFilter(), getInlineFilter());
  }

  public String getTag() {
    return TAG;
  }
}
