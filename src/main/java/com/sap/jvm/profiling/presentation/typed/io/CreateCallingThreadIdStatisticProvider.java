package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Stateless element: any two instances are equal, and nothing is saved for them.
 */
public final class CreateCallingThreadIdStatisticProvider implements ResourceNameElement {
  
  private static final String TAG = "create calling thread id statistic provider for the I/O trace";

  public String getTag() {
    return TAG;
  }
  
  /**
   * Default constructor for a {@link CreateCallingThreadIdStatisticProvider} instance.
   */
  public CreateCallingThreadIdStatisticProvider(){ /* NOP */ }
  
  /**
   * Constructor for a {@link CreateCallingThreadIdStatisticProvider} instance
   * restored from a saved resource.
   * 
   * @param aReader the {@link ResourceReader}
   * @throws IOException if an I/O error occurred
   */
  public CreateCallingThreadIdStatisticProvider(final ResourceReader aReader) throws IOException{ /* NOP */ }
  
  /**
   * The class is final, so instanceof alone keeps equals symmetric. A null argument gives false.
   */
  @Override
  public boolean equals(final Object anotherObject){
    return (anotherObject instanceof CreateCallingThreadIdStatisticProvider);
  }
  
  /**
   * Hash of the fixed toString() text, so equal instances always share it.
   */
  @Override
  public int hashCode(){
    return toString().hashCode();
  }
  
  @Override
  public String toString(){
    return "calling thread id statistic provider for the I/O trace";
  }
  
  /**
   * Writes nothing, mirroring the reader constructor, which reads nothing.
   */
  public void write(final ResourceWriter aWriter) throws IOException{ /* NOP */ }
}
