/*
 * Holds one method parameter specification name, turns it into a CalledMethodParameterRootFinder,
 * and exposes it through getSpecName. Unlike the elements built on base classes, it does its own
 * persistence. write emits a version number and then the name, and the reader constructor consumes
 * them in that same order. Equality and hashing depend only on the name, and null is accepted as a
 * name.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledMethodParameterRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;
import com.sap.jvm.profiling.snapshot.rootfinder.ThreadAwareRootFinderElement;
import com.sap.jvm.profiling.snapshot.util.MptSpecNameAssociated;

import java.io.IOException;

/**
 * Element which requests to create a {@link CalledMethodParameterRootFinder} for the given method parameter
 * specification name.
 * 
 */
public final class UseMethodParameterAsCalledRoots implements CalledRootFinderElement, ThreadAwareRootFinderElement,
    MptSpecNameAssociated {
  private static final String TAG = "create called root finder from method parameters";
  /**
   * Format version written ahead of the name and checked first by the reader constructor.
   */
  private static final int VERSION = 0;

  private final String specName;

  public UseMethodParameterAsCalledRoots() {
    // A null name is allowed; equals, hashCode and toString each handle it, and toString prints
    // 'null'.
    this.specName = null;
  }

  public UseMethodParameterAsCalledRoots(final String specName) {
    this.specName = specName;
  }

  public UseMethodParameterAsCalledRoots(final ResourceReader reader) throws IOException {
    // Must come before readString, matching the order in which write emits version and name.
    reader.readVersion(VERSION);
    this.specName = reader.readString();
  }

  @Override
  public boolean equals(final Object obj) {
    if (obj instanceof UseMethodParameterAsCalledRoots) {
      final UseMethodParameterAsCalledRoots other = (UseMethodParameterAsCalledRoots)obj;
      // Null-safe comparison: two null names are equal, and a null name never equals a non-null
      // one.
      return specName == null ? other.specName == null : specName.equals(other.specName);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // Null maps to 0, so two null-named elements both hash to the bare constant, which keeps
    // hashing consistent with equals.
    return 0x37673762 ^ (specName == null ? 0 : specName.hashCode());
  }

  @Override
  public String toString() {
    return "create a called root finder for the method parameter specification '" + specName + "'";
  }

  @Override
  public CalledRootFinder createRootFinder() {
    // Passes the name through unchanged, including null.
    return new CalledMethodParameterRootFinder(specName);
  }

  public void write(final ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);
    writer.writeString(specName);
  }

  @Override
  public String getSpecName() {
    return specName;
  }

  public String getTag() {
    return TAG;
  }
}
