package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Stateless element: every instance is interchangeable, and the saved form is empty.
 */
public final class CreateCallingThreadNameStatisticProvider implements ResourceNameElement {
  
  private static final String TAG = "create calling thread name statistic provider for the I/O trace";

  public String getTag() {
    return TAG;
  }
  
  /**
   * Default constructor for a {@link CreateCallingThreadNameStatisticProvider} instance.
   */
  public CreateCallingThreadNameStatisticProvider(){ /* NOP */ }
  
  /**
   * Constructor for a {@link CreateCallingThreadNameStatisticProvider} instance
   * restored from a saved resource.
   * 
   * @param aReader the {@link ResourceReader}
   * @throws IOException if an I/O error occurred
   */
  public CreateCallingThreadNameStatisticProvider(final ResourceReader aReader) throws IOException{ /* NOP */ }
  
  /**
   * Because the class is final, the instanceof check keeps equals symmetric. A null argument
   * yields false.
   */
  @Override
  public boolean equals(final Object anotherObject){
    return (anotherObject instanceof CreateCallingThreadNameStatisticProvider);
  }
  
  /**
   * Taken from the constant toString() text, so all equal instances hash the same.
   */
  @Override
  public int hashCode(){
    return toString().hashCode();
  }
  
  
  @Override
  public String toString(){
    return "calling thread name statistic provider for the I/O trace";
  }
  
  /**
   * Writes nothing, which matches the reader constructor consuming nothing.
   */
  public void write(final ResourceWriter aWriter) throws IOException{ /* NOP */ }
}
