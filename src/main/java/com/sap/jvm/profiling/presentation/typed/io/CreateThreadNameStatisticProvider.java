package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Stateless element: all instances are equal, and the saved form is empty.
 */
public final class CreateThreadNameStatisticProvider implements ResourceNameElement {
  
  private static final String TAG = "create thread name statistic provider for the io trace";

  public String getTag() {
    return TAG;
  }
  
  /**
   * Default constructor for a {@link CreateThreadNameStatisticProvider} instance.
   */
  public CreateThreadNameStatisticProvider(){ /* NOP */ }
  
  /**
   * Constructor for a {@link CreateThreadNameStatisticProvider} instance
   * restored from a saved resource.
   * 
   * @param aReader the {@link ResourceReader}
   * @throws IOException if an I/O error occurred
   */
  public CreateThreadNameStatisticProvider(final ResourceReader aReader) throws IOException{ /* NOP */ }
  
  /**
   * The class is final, so instanceof alone keeps equals symmetric. A null argument yields false.
   */
  @Override
  public boolean equals(final Object anotherObject){
    return (anotherObject instanceof CreateThreadNameStatisticProvider);
  }
  
  /**
   * Hash of the fixed toString() text, so all equal instances hash alike.
   */
  @Override
  public int hashCode(){
    return toString().hashCode();
  }
  
  @Override
  public String toString(){
    return "thread name statistic provider for the I/O trace";
  }
  
  /**
   * Writes nothing, in step with the reader constructor, which reads nothing.
   */
  public void write(final ResourceWriter aWriter) throws IOException{ /* NOP */ }
}
