/*
 * Base for snapshot elements that adds an integer id to the generic named element. The id is
 * written after the base class's data and read back from the same position. It also takes part in
 * equals and hashCode.
 */
package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotElement;

import java.io.IOException;

public abstract class GenericSnapshotElement extends GenericResourceNameElement implements SnapshotElement {
  private final int id;

  public GenericSnapshotElement(int id) {
    this.id = id;
  }

  public GenericSnapshotElement(final ResourceReader reader) throws IOException {
    super(reader);

    // The id follows the base class's fields, so it must be read after super(reader) has consumed
    // them.
    id = reader.readInt32();
  }

  public int getId() {
    return id;
  }

  @Override
  public boolean equals(Object obj) {
    // The cast runs only after super.equals returned true, because && stops at the first false
    // result.
    return super.equals(obj) && id == ((GenericSnapshotElement)obj).id;
  }

  @Override
  public int hashCode() {
    return super.hashCode() ^ id;
  }

  @Override
  public void write(ResourceWriter writer) throws IOException {
    super.write(writer);

    writer.writeInt32(id);
  }
}
