package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Stateless element: every instance equals every other, and its saved form is empty.
 */
public final class CreateCalledThreadNameStatisticProvider implements ResourceNameElement {
  
  private static final String TAG = "create called thread name statistic provider for the io trace";

  public String getTag() {
    return TAG;
  }
  
  /**
   * Default constructor for a {@link CreateCalledThreadNameStatisticProvider} instance.
   */
  public CreateCalledThreadNameStatisticProvider(){ /* NOP */ }
  
  /**
   * Constructor for a {@link CreateCalledThreadNameStatisticProvider} instance
   * restored from a saved resource.
   * 
   * @param aReader the {@link ResourceReader}
   * @throws IOException if an I/O error occurred
   */
  public CreateCalledThreadNameStatisticProvider(final ResourceReader aReader) throws IOException{ /* NOP */ }
  
  /**
   * The class is final, so instanceof alone keeps equals symmetric. A null argument gives false.
   */
  @Override
  public boolean equals(final Object anotherObject){
    return (anotherObject instanceof CreateCalledThreadNameStatisticProvider);
  }
  
  /**
   * Hash of the constant toString() text, so equal instances always share one hash.
   */
  @Override
  public int hashCode(){
    return toString().hashCode();
  }
  
  @Override
  public String toString(){
    return "called thread name statistic provider for the I/O trace";
  }
  
  /**
   * Writes nothing, matching the reader constructor, which reads nothing.
   */
  public void write(final ResourceWriter aWriter) throws IOException{ /* NOP */ }
}
