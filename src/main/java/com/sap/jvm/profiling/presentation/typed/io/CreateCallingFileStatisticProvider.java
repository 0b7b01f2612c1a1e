package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Stateless element: any two instances are equal, and the saved form is empty.
 */
public final class CreateCallingFileStatisticProvider implements ResourceNameElement {
  
  private static final String TAG = "create calling file statistic provider for the io trace";

  public String getTag() {
    return TAG;
  }
  
  /**
   * Default constructor for a {@link CreateCallingFileStatisticProvider} instance.
   */
  public CreateCallingFileStatisticProvider(){ /* NOP */ }
  
  /**
   * Constructor for a {@link CreateCallingFileStatisticProvider} instance
   * restored from a saved resource.
   * 
   * @param aReader the {@link ResourceReader}
   * @throws IOException if an I/O error occurred
   */
  public CreateCallingFileStatisticProvider(final ResourceReader aReader) throws IOException{ /* NOP */ }
  
  /**
   * The class is final, so instanceof is enough for a symmetric equals. A null argument gives
   * false.
   */
  @Override
  public boolean equals(final Object anotherObject){
    return (anotherObject instanceof CreateCallingFileStatisticProvider);
  }
  
  /**
   * Uses the constant toString() text, so equal instances always share a hash.
   */
  @Override
  public int hashCode(){
    return toString().hashCode();
  }
  
  @Override
  public String toString(){
    return "calling file statistic provider for the I/O trace";
  }
  
  /**
   * Writes nothing, mirroring the reader constructor, which reads nothing.
   */
  public void write(final ResourceWriter aWriter) throws IOException{ /* NOP */ }
}
