package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.SnapshotElement;
import com.sap.jvm.profiling.snapshot.SnapshotType;

import java.io.IOException;

/**
 * Generic resource element for resources relative to a snapshot.
 *
 */
public abstract class GenericSnapshotElement extends GenericResourceNameElement implements SnapshotElement {

  private final int id;
  private final SnapshotType type;

  /**
   * Creates an element stored for the given snapshot.
   *
   * @param id
   *          the id of the snapshot
   */
  public GenericSnapshotElement(int id) {
    this.id = id;
    this.type = this.getClass().getAnnotation(SnapshotTypeTag.class).value();
    assert this.type != null;
  }

  /**
   * Creates the element from the {@link ResourceReader}.
   *
   * @param reader
   *          the reader
   * @throws IOException
   *           if an I/O error occurs
   */
  public GenericSnapshotElement(ResourceReader reader) throws IOException {
    super(reader);
    this.id = reader.readInt32();
    this.type = this.getClass().getAnnotation(SnapshotTypeTag.class).value();
    assert this.type != null;
  }

  @Override
  public int getId() {
    return this.id;
  }

  @Override
  public boolean equals(Object obj) {
    return super.equals(obj) && this.id == ((GenericSnapshotElement) obj).id;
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

  public SnapshotType getType() {
    return this.type;
  }
}
