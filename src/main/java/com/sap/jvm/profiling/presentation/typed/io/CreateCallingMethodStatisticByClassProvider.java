package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Stateless element: instances are interchangeable, and the saved form carries no data.
 */
public final class CreateCallingMethodStatisticByClassProvider implements ResourceNameElement {
  
  private static final String TAG = "create calling method statistic by class provider for the I/O trace";

  public String getTag() {
    return TAG;
  }
  
  /**
   * Default constructor for a {@link CreateCallingMethodStatisticByClassProvider} instance.
   */
  public CreateCallingMethodStatisticByClassProvider(){ /* NOP */ }
  
  /**
   * Constructor for a {@link CreateCallingMethodStatisticByClassProvider} instance
   * restored from a saved resource.
   * 
   * @param aReader the {@link ResourceReader}
   * @throws IOException if an I/O error occurred
   */
  public CreateCallingMethodStatisticByClassProvider(final ResourceReader aReader) throws IOException{ /* NOP */ }
  
  /**
   * The class is final, so the instanceof check keeps equals symmetric. A null argument gives
   * false.
   */
  @Override
  public boolean equals(final Object anotherObject){
    return (anotherObject instanceof CreateCallingMethodStatisticByClassProvider);
  }
  
  /**
   * Hash of the fixed toString() text, so every equal instance shares it.
   */
  @Override
  public int hashCode(){
    return toString().hashCode();
  }
  
  @Override
  public String toString(){
    return "calling method statistic by class provider for the I/O trace";
  }
  
  /**
   * Writes nothing, in step with the reader constructor, which reads nothing.
   */
  public void write(final ResourceWriter aWriter) throws IOException{ /* NOP */ }
}
