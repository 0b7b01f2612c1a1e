package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledTopOfStackRootFinder;

import java.io.IOException;

/**
 * Stateless element: every instance equals every other, and the serialized form is only a version
 * number.
 */
public class UseTopOfStackAsCalledRoots
implements CalledRootFinderElement
{
  private static final String TAG = "create called top of stack root finder";

  /**
   * Creates a new element.
   */
  public UseTopOfStackAsCalledRoots() {
  }

  /**
   * Written by write and checked by the reading constructor; change both together if the stored
   * form ever gains fields.
   */
  private static final int VERSION = 0;

  public UseTopOfStackAsCalledRoots(final ResourceReader reader)
  throws IOException
  {
    reader.readVersion(0, VERSION);
  }

  /* (non-Javadoc)
   * @see java.lang.Object#equals(java.lang.Object)
   */
  @Override
  public boolean equals(Object obj) {
    return obj instanceof UseTopOfStackAsCalledRoots;
  }

  /* (non-Javadoc)
   * @see java.lang.Object#hashCode()
   */
  @Override
  public int hashCode() {
    // A constant string, so all instances share one hash code, which matches equals.
    return toString().hashCode();
  }

  /* (non-Javadoc)
   * @see java.lang.Object#toString()
   */
  @Override
  public String toString() {
    return "tops of stack root finder";
  }

  public void write(final ResourceWriter writer)
  throws IOException
  {
    writer.writeVersion(VERSION);
  }

  /**
   * Creates the called root finder that uses the tops of the stacks as roots.
   *
   * @return The called root finder.
   * @see CalledTopOfStackRootFinder
   */
  public CalledRootFinder createRootFinder() {
    return new CalledTopOfStackRootFinder();
  }

  public String getTag() {
    return TAG;
  }
}
