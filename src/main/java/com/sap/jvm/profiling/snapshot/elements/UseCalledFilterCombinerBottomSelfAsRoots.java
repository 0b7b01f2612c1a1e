/*
 * Describes a request to build a CalledEntityBottomSelfRootFinder from an array of filter
 * entities, which are kept in the ElementWithFilterEntities base. An element is built empty, from
 * a given array, or from a ResourceReader. write stores the entities so that the reader
 * constructor can restore them, and createRootFinder turns the stored entities into a finder.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledEntityBottomSelfRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinderElement;

import java.io.IOException;

/**
 * Element which requests to create a {@link CalledEntityBottomSelfRootFinder} with the given base entity filters.
 * 
 */
public class UseCalledFilterCombinerBottomSelfAsRoots extends ElementWithFilterEntities implements
    CalledRootFinderElement {
  /**
   * Fixed identifier for this element kind, returned by getTag.
   */
  private static final String TAG = "create called filter combiner bottom self root finder";

  public UseCalledFilterCombinerBottomSelfAsRoots() {
    // Starts with a zero-length entity array rather than null, so toString reports a count of 0.
    super(new FilterEntity[0]);
  }

  public UseCalledFilterCombinerBottomSelfAsRoots(final FilterEntity[] entities) {
    super(entities);
  }

  public UseCalledFilterCombinerBottomSelfAsRoots(final ResourceReader reader) throws IOException {
    super(reader);
  }

  @Override
  public boolean equals(final Object obj) {
    // Only this exact class qualifies; the comparison of the entities themselves is left to the
    // base class.
    if (obj instanceof UseCalledFilterCombinerBottomSelfAsRoots) {
      return super.equals(obj);
    } else {
      return false;
    }
  }

  @Override
  public int hashCode() {
    // XORs a class constant into the base hash; the bottom total element uses a different
    // constant, so the two kinds holding the same entities get different hashes.
    return 0x236449 ^ super.hashCode();
  }

  @Override
  public String toString() {
    return "a " + "called filter entity bottom self root finder for the following " + getEntities().length
        + " entities:" + getEnititesAsString(true);
  }

  public void write(final ResourceWriter writer) throws IOException {
    writeEntites(writer);
  }

  @Override
  public CalledRootFinder createRootFinder() {
    // The finder is built from whatever entity array the base currently holds.
    return new CalledEntityBottomSelfRootFinder(getEntities());
  }

  public String getTag() {
    return TAG;
  }
}
