package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Generic {@link ResourceNameElement} storing an ID.
 *
 */
public abstract class GenericElementWithResourceNameId extends GenericResourceNameElement {

  private final int id;

  /**
   * Creates an element with the given id.
   *
   * @param id
   *          the id to store
   */
  public GenericElementWithResourceNameId(int id) {
    this.id = id;
  }

  /**
   * Creates the element from the {@link ResourceReader}.
   *
   * @param reader
   *          the reader
   * @throws IOException
   *           if an I/O error occurs
   */
  public GenericElementWithResourceNameId(ResourceReader reader) throws IOException {
    super(reader);
    this.id = reader.readInt32();
  }

  /**
   * Returns the stored id.
   *
   * @return the id
   */
  public int getId() {
    return this.id;
  }

  @Override
  public boolean equals(Object obj) {
    return super.equals(obj) && this.id == ((GenericElementWithResourceNameId) obj).id;
  }

  @Override
  public int hashCode() {
    return super.hashCode() ^ this.id;
  }

  @Override
  public void write(ResourceWriter writer) throws IOException {
    super.write(writer);
    writer.writeInt32(this.id);
  }
}
