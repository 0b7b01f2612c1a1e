package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.util.AnnotationAssociated;

import java.io.IOException;

/**
 * Identity is the annotation slot index, so two providers on the same slot are equal.
 */
public final class CreateCallingThreadAnnotationStatisticProvider implements ResourceNameElement, AnnotationAssociated {
  
  private static final String TAG = "create calling thread annotation statistic provider for the I/O trace";

  public String getTag() {
    return TAG;
  }
  
  private final int annotationSlot;
  
  /**
   * Constructor for a {@link CreateCallingThreadAnnotationStatisticProvider} instance.
   * 
   * @param slot the index of the annotation slot
   */
  public CreateCallingThreadAnnotationStatisticProvider(final int slot){
    // The slot is stored as given, and no range check is made here.
    this.annotationSlot = slot;
  }
  
  /**
   * Constructor for a {@link CreateCallingThreadAnnotationStatisticProvider} instance
   * restored from a saved resource.
   * 
   * @param aReader the {@link ResourceReader}
   * @throws IOException if an I/O error occurred
   */
  public CreateCallingThreadAnnotationStatisticProvider(final ResourceReader aReader) throws IOException{
    // Read as a 32-bit int, matching writeInt32 in write().
    this.annotationSlot = aReader.readInt32();
  }
  
  @Override
  public boolean equals(final Object anotherObject){
    return ((anotherObject instanceof CreateCallingThreadAnnotationStatisticProvider))
        && (((CreateCallingThreadAnnotationStatisticProvider) anotherObject).annotationSlot == this.annotationSlot);
  }
  
  @Override
  public int hashCode(){
    // The slot itself is the hash, so equal slots always hash alike. For example, slot 3 hashes to
    // 3.
    return this.annotationSlot;
  }
  
  @Override
  public String toString(){
    return "calling thread annotation statistic provider for the I/O trace";
  }
  
  public void write(final ResourceWriter aWriter) throws IOException{
    // The only saved field, and it must stay in step with the reader constructor.
    aWriter.writeInt32(this.annotationSlot);
  }
  
  public int getAnnotationSlot(){
    return this.annotationSlot;
  }
}
