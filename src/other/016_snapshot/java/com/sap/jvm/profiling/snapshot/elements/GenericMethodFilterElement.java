package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceNameElementTag;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

import java.io.IOException;

/**
 * Generic {@link ResourceNameElement ResourceNameElements} containing a {@link MethodFilter}.
 *
 */
public abstract class GenericMethodFilterElement extends ElementWithMethodFilters implements ResourceNameElement {

  private final String tag;

  /**
   * Creates an element containing the {@link MethodFilter MethodFilters}.
   *
   * @param methodFilters
   *          the {@link MethodFilter MethodFilters} to store
   */
  public GenericMethodFilterElement(MethodFilter[] methodFilters) {
    super(methodFilters);
    this.tag = this.getClass().getAnnotation(ResourceNameElementTag.class).value();
  }

  /**
   * Creates an element from the {@link ResourceReader}.
   *
   * @param resourceReader
   *          the reader
   * @throws IOException
   *           if an I/O errors occurs
   */
  public GenericMethodFilterElement(ResourceReader resourceReader) throws IOException {
    super(resourceReader);
    this.tag = this.getClass().getAnnotation(ResourceNameElementTag.class).value();
  }

  @Override
  public boolean equals(Object obj) {
    return (obj != null && this.getClass() == obj.getClass() && this.tag.equals(((GenericMethodFilterElement) obj).tag) && super
        .equals(obj));
  }

  @Override
  public int hashCode() {
    return this.tag.hashCode() ^ super.hashCode();
  }

  @Override
  public void write(ResourceWriter writer) throws IOException {
    this.writeFilters(writer);
  }

  @Override
  public String getTag() {
    return this.tag;
  }

  @Override
  public String toString() {
    return this.tag + " containing the following " + this.getFilters().length + " filters: "
        + this.getFiltersAsString(true);
  }
}
