package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * General super class for elements with a {@link ResourceName}.
 *
 */
public abstract class GenericElementWithResourceName extends GenericResourceNameElement {

  private final ResourceName name;

  /**
   * Creates an element storing the given {@link ResourceName}.
   *
   * @param name
   *          the {@link ResourceName} to store
   */
  public GenericElementWithResourceName(ResourceName name) {
    this.name = name;
  }

  /**
   * Creates an element from the {@link ResourceReader}.
   *
   * @param reader
   *          the reader
   * @throws IOException
   *           if an I/O error occurs
   */
  public GenericElementWithResourceName(ResourceReader reader) throws IOException {
    super(reader);
    this.name = reader.readResourceName();
  }

  /**
   * Returns the stored {@link ResourceName}.
   *
   * @return the name
   */
  public ResourceName getName() {
    return this.name;
  }

  @Override
  public boolean equals(Object obj) {
    return super.equals(obj) && this.name.equals(((GenericElementWithResourceName) obj).name);
  }

  @Override
  public int hashCode() {
    return super.hashCode() ^ this.name.hashCode();
  }

  @Override
  public void write(ResourceWriter writer) throws IOException {
    super.write(writer);
    this.name.write(writer);
  }
}
