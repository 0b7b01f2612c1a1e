package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Stateless element: instances are interchangeable, and the saved form is empty.
 */
public final class CreateFileStatisticProvider implements ResourceNameElement {
  
  private static final String TAG = "create file statistic provider for the io trace";

  public String getTag() {
    return TAG;
  }
  
  /**
   * Default constructor for a {@link CreateFileStatisticProvider} instance.
   */
  public CreateFileStatisticProvider(){ /* NOP */ }
  
  /**
   * Constructor for a {@link CreateFileStatisticProvider} instance
   * restored from a saved resource.
   * 
   * @param aReader the {@link ResourceReader}
   * @throws IOException if an I/O error occurred
   */
  public CreateFileStatisticProvider(final ResourceReader aReader) throws IOException{ /* NOP */ }
  
  /**
   * The class is final, so instanceof keeps equals symmetric. A null argument yields false.
   */
  @Override
  public boolean equals(final Object anotherObject){
    return (anotherObject instanceof CreateFileStatisticProvider);
  }
  
  /**
   * Hash of the constant toString() text, the same for every equal instance.
   */
  @Override
  public int hashCode(){
    return toString().hashCode();
  }
  
  @Override
  public String toString(){
    return "file statistic provider for the I/O trace";
  }
  
  /**
   * Writes nothing, matching the reader constructor, which reads nothing.
   */
  public void write(final ResourceWriter aWriter) throws IOException{ /* NOP */ }
}
