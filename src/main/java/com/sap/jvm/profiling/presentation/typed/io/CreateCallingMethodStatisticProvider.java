package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Stateless element: instances are interchangeable, and nothing is written for them.
 */
public final class CreateCallingMethodStatisticProvider implements ResourceNameElement {
  
  private static final String TAG = "create calling method statistic provider for the I/O trace";

  public String getTag() {
    return TAG;
  }
  
  /**
   * Default constructor for a {@link CreateCallingMethodStatisticProvider} instance.
   */
  public CreateCallingMethodStatisticProvider(){ /* NOP */ }
  
  /**
   * Constructor for a {@link CreateCallingMethodStatisticProvider} instance
   * restored from a saved resource.
   * 
   * @param aReader the {@link ResourceReader}
   * @throws IOException if an I/O error occurred
   */
  public CreateCallingMethodStatisticProvider(final ResourceReader aReader) throws IOException{ /* NOP */ }
  
  /**
   * The class is final, so instanceof keeps equals symmetric. A null argument gives false.
   */
  @Override
  public boolean equals(final Object anotherObject){
    return (anotherObject instanceof CreateCallingMethodStatisticProvider);
  }
  
  /**
   * Uses the fixed toString() text, so all equal instances share one hash.
   */
  @Override
  public int hashCode(){
    return toString().hashCode();
  }
  
  @Override
  public String toString(){
    return "calling method statistic provider for the I/O trace";
  }
  
  /**
   * Writes nothing, matching the reader constructor, which reads nothing.
   */
  public void write(final ResourceWriter aWriter) throws IOException{ /* NOP */ }
}
