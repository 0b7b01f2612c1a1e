/*
 * Refers to a socket filter held in another resource by storing only that resource's name. The
 * filter is looked up through the name's resource manager on every call to getFilter. Equality,
 * hashing and serialization use just the name, so two elements naming the same resource are equal
 * even if that resource's content differs over time.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ProgressReporter;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.SocketFilter;
import com.sap.jvm.profiling.snapshot.resource.SocketFilterResource;
import com.sap.jvm.tracing.Trace;

import java.io.IOException;

public class FilterBySocketFilterResource implements SocketFilterElement {
  private static final String TAG = "filter by a socket filter resource";
  private static final int VERSION = 0;
  private final ResourceName filterResourceName;

  public FilterBySocketFilterResource(final ResourceName filterResourceName) {
    this.filterResourceName = filterResourceName;
  }

  public FilterBySocketFilterResource(final ResourceReader reader) throws IOException {
    reader.readVersion(0, VERSION);

    filterResourceName = reader.readResourceName();
  }

  @Override
  public SocketFilter getFilter() {
    // A failed lookup is logged and then handled the same way as a lookup that returns null.
    SocketFilterResource filterResource = null;
    try {
      // The named resource must be a SocketFilterResource; any other type raises a
      // ClassCastException, which is not caught here.
      filterResource = 
          (SocketFilterResource)filterResourceName.getResourceManager()
            .get(filterResourceName, new ProgressReporter());
    } catch (IOException e) {
      Trace.error("Could not get filter resource", e);
    }
    if (filterResource == null) {
      // Fall back to an empty filter if the resource is not available
      return new SocketFilter();
    }

    // Each call returns whatever filter the resource holds at that moment; nothing is cached in
    // this element.
    return filterResource.getFilter();
  }

  @Override
  public boolean equals(final Object obj) {
    if (!(obj instanceof FilterBySocketFilterResource)) {
      return false;
    }

    final FilterBySocketFilterResource other = (FilterBySocketFilterResource)obj;
    return other.filterResourceName.equals(filterResourceName);
  }

  @Override
  public int hashCode() {
    return filterResourceName.hashCode();
  }

  @Override
  public String toString() {
    // The text does not include the resource name, so different elements print identically.
    return "a filter by socket filter resource";
  }

  @Override
  public void write(final ResourceWriter writer) throws IOException {
    writer.writeVersion(VERSION);

    filterResourceName.write(writer);
  }

  @Override
  public String getTag() {
    return TAG;
  }
}
