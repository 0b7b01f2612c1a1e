/*
 * Describes a request for a calling root finder that starts from a set of classes, with a method
 * filter and an inline filter kept by ClassesWithInlineBase. Instances come from defaults, from
 * explicit values, or from a ResourceReader. createRootFinder delegates to the base class's
 * calling conversion.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.snapshot.elements.util.ClassesWithInlineBase;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinderElement;

import java.io.IOException;
import java.util.Arrays;

/**
 * Element which requests to create a calling root finder for the given classes.
 * 
 */
public final class UseClassesAsCallingRoots extends ClassesWithInlineBase implements CallingRootFinderElement {
  private static final String TAG = "create calling root finder from classes";

  public UseClassesAsCallingRoots() {
    // No classes and null filters; toString shows "[]" for the classes and "null" for the inline
    // filter.
    super(new ClassObject[0], null, null);
  }

  public UseClassesAsCallingRoots(final ClassObject[] classes, final MethodFilter filter,
      final MethodFilter inlineFilter) {
    super(classes, filter, inlineFilter);
  }

  public UseClassesAsCallingRoots(final ResourceReader reader) throws IOException {
    super(reader);
  }

  @Override
  public boolean equals(final Object obj) {
    // Because the class is final, instanceof here means exactly this type; the stored data is
    // compared by the base.
    if (obj instanceof UseClassesAsCallingRoots) {
      return super.equals(obj);
    } else {
      return false;
    }
  }

  @Override
  public String toString() {
    return "create a calling root finder for the selected classes " + Arrays.toString(getClasses())
        + " with inline filter " + getInlineFilter();
  }

  @Override
  public CallingRootFinder createRootFinder() {
    // Calling-direction conversion of the stored classes and filters, mirroring the called
    // variant's asCalledRootFinder.
    return asCallingRootFinder();
  }

  public String getTag() {
    return TAG;
  }
}
