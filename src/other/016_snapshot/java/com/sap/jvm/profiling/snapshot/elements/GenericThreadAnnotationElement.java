package com.sap.jvm.profiling.snapshot.elements;

import com.sap.jvm.profiling.resource.GenericResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;

import java.io.IOException;

/**
 * Generic thread annotation {@link ResourceNameElement} implementation.
 *
 */
public abstract class GenericThreadAnnotationElement extends GenericResourceNameElement implements
    AnnotationAssociated {

  private final int annotationSlot;

  /**
   * Creates an annotation element with the given annotation slot.
   *
   * @param annotationSlot
   *          the slot used for the associated annotation
   */
  public GenericThreadAnnotationElement(int annotationSlot) {
    this.annotationSlot = annotationSlot;
  }

  /**
   * Creates the element from the {@link ResourceReader}.
   *
   * @param resourceReader
   *          the reader
   * @throws IOException
   *           if an I/O error occurs
   */
  public GenericThreadAnnotationElement(ResourceReader resourceReader) throws IOException {
    super(resourceReader);
    this.annotationSlot = resourceReader.readInt32();
  }

  @Override
  public int getAnnotationSlot() {
    return this.annotationSlot;
  }

  @Override
  public boolean equals(Object obj) {
    return super.equals(obj) && this.annotationSlot == ((GenericThreadAnnotationElement) obj).annotationSlot;
  }

  @Override
  public int hashCode() {
    return super.hashCode() ^ this.annotationSlot;
  }

  @Override
  public void write(ResourceWriter writer) throws IOException {
    super.write(writer);
    writer.writeInt32(this.annotationSlot);
  }
}
