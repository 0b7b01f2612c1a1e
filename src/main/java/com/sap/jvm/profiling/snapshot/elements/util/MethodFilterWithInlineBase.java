/*
 * Holds a main method filter and an optional inline filter, which subclasses share and which feed
 * the called and calling method-filter root finders. The stored form is a version, the main
 * filter, a boolean telling whether an inline filter follows, then that filter if the flag is
 * true. Subclasses call super(reader) and super.write first, so this data always precedes their
 * own.
 */
package com.sap.jvm.profiling.snapshot.elements.util;

import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledMethodFilterRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CalledRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingMethodFilterRootFinder;
import com.sap.jvm.profiling.snapshot.rootfinder.CallingRootFinder;

import java.io.IOException;

public class MethodFilterWithInlineBase {

  private static final int VERSION = 0;

  /**
   * equals, hashCode and write call filter directly, so it must be non-null there; a null
   * inlineFilter means there is no inline filter.
   */
  private final MethodFilter filter, inlineFilter;

  public MethodFilterWithInlineBase(MethodFilter filter,
      MethodFilter inlineFilter) {
    this.filter = filter;
    this.inlineFilter = inlineFilter;
  }

  public MethodFilterWithInlineBase(ResourceReader reader) throws IOException {
    reader.readVersion(0, VERSION);
    this.filter = new MethodFilter(reader);
    // The flag written by write tells whether a second filter was stored; false leaves
    // inlineFilter null.
    this.inlineFilter = reader.readBoolean() ? new MethodFilter(reader) : null;
  }

  public final MethodFilter getFilter() {
    return filter;
  }

  public final MethodFilter getInlineFilter() {
    return inlineFilter;
  }

  @Override
  public boolean equals(Object obj) {
    if (obj instanceof MethodFilterWithInlineBase) {
      MethodFilterWithInlineBase other = (MethodFilterWithInlineBase) obj;

      // Elements are equal only when both lack an inline filter or both have equal ones, and their
      // main filters are equal.
      if (this.inlineFilter == null)
        return (other.inlineFilter == null) && this.filter.equals(other.filter);

      if ((this.inlineFilter != null) && (other.inlineFilter == null))
        return false;

      return this.filter.equals(other.filter)
          && this.inlineFilter.equals(other.inlineFilter);
    }

    return false;
  }

  @Override
  public int hashCode() {
    // Leaves out an absent inline filter, so null is never dereferenced; equal objects still hash
    // alike because equals requires both inline filters to be absent together.
    if (inlineFilter == null)
      return filter.hashCode();

    return filter.hashCode() ^ inlineFilter.hashCode();
  }

  public void write(ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);

    filter.write(writer);

    // The flag goes first so the reader knows whether a second filter follows.
    writer.writeBoolean(inlineFilter != null);
    if (inlineFilter != null)
      inlineFilter.write(writer);
  }

  /**
   * Both builders pass the same pair of filters; only the kind of root finder differs.
   */
  protected final CalledRootFinder asCalledRootFinder() {
    return new CalledMethodFilterRootFinder(getFilter(), getInlineFilter());
  }

  protected final CallingRootFinder asCallingRootFinder() {
    return new CallingMethodFilterRootFinder(getFilter(), getInlineFilter());
  }
}
