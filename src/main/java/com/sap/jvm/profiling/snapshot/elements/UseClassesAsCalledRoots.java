/*
 * Describes a request for a called root finder that starts from a set of classes, with a method
 * filter and an inline filter held by ClassesWithInlineBase. Instances are built empty, from
 * explicit values, or from a ResourceReader. createRootFinder hands the stored data to the base
 * class's called conversion.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.util.ClassesWithInlineBase;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;

import java.io.IOException;
import java.util.Arrays;

/**
 * Element which requests to create a called root finder for the given classes.
 * 
 */
public final class UseClassesAsCalledRoots extends ClassesWithInlineBase implements CalledRootFinderElement {
  private static final String TAG = "create called root finder from classes";

  public UseClassesAsCalledRoots() {
    // Empty class array and both filters null; toString then prints the inline filter as "null".
    super(new ClassObject[0], null, null);
  }

  public UseClassesAsCalledRoots(final ClassObject[] classes, final MethodFilter filter,
      final MethodFilter inlineFilter) {
    super(classes, filter, inlineFilter);
  }

  public UseClassesAsCalledRoots(final ResourceReader reader) throws IOException {
    super(reader);
  }

  @Override
  public boolean equals(final Object obj) {
    // The class is final, so this admits only this exact type before the base compares the classes
    // and filters.
    if (obj instanceof UseClassesAsCalledRoots) {
      return super.equals(obj);
    } else {
      return false;
    }
  }

  @Override
  public String toString() {
    return "create a called root finder for the selected classes " + Arrays.toString(getClasses())
        + " with inline filter " + getInlineFilter();
  }

  @Override
  public CalledRootFinder createRootFinder() {
    // Called-direction conversion; the sibling calling element applies asCallingRootFinder to the
    // same kind of data.
    return asCalledRootFinder();
  }

  public String getTag() {
    return TAG;
  }
}
