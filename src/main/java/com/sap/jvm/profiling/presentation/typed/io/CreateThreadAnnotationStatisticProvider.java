package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;

import java.io.IOException;

/**
 * Identity is the annotation slot index, so providers on the same slot are equal.
 */
public final class CreateThreadAnnotationStatisticProvider implements ResourceNameElement, AnnotationAssociated {
  
  private static final String TAG = "create thread annotation statistic provider for the I/O trace";

  public String getTag() {
    return TAG;
  }
  
  private final int annotationSlot;
  
  /**
   * Constructor for a {@link CreateThreadAnnotationStatisticProvider} instance.
   * 
   * @param slot the index of the annotation slot
   */
  public CreateThreadAnnotationStatisticProvider(final int slot){
    // The slot is kept as given, and no range check is made here.
    this.annotationSlot = slot;
  }
  
  /**
   * Constructor for a {@link CreateThreadAnnotationStatisticProvider} instance
   * restored from a saved resource.
   * 
   * @param aReader the {@link ResourceReader}
   * @throws IOException if an I/O error occurred
   */
  public CreateThreadAnnotationStatisticProvider(final ResourceReader aReader) throws IOException{
    // Read as a 32-bit int, matching writeInt32 in write().
    this.annotationSlot = aReader.readInt32();
  }
  
  @Override
  public boolean equals(final Object anotherObject){
    return ((anotherObject instanceof CreateThreadAnnotationStatisticProvider))
        && (((CreateThreadAnnotationStatisticProvider) anotherObject).annotationSlot == this.annotationSlot);
  }
  
  @Override
  public int hashCode(){
    // The slot doubles as the hash, so equal slots always hash alike. For example, slot 0 hashes
    // to 0.
    return this.annotationSlot;
  }
  
  @Override
  public String toString(){
    return "thread annotation statistic provider for the io trace";
  }
  
  public void write(final ResourceWriter aWriter) throws IOException{
    // The only saved field, and it must stay in step with the reader constructor.
    aWriter.writeInt32(this.annotationSlot);
  }
  
  public int getAnnotationSlot(){
    return this.annotationSlot;
  }
}
