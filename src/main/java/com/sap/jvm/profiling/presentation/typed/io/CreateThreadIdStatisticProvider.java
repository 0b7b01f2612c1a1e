package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Stateless element: every instance equals every other, and nothing is saved.
 */
public final class CreateThreadIdStatisticProvider implements ResourceNameElement {
  
  private static final String TAG = "create thread id statistic provider for the io trace";

  public String getTag() {
    return TAG;
  }
  
  /**
   * Default constructor for a {@link CreateThreadIdStatisticProvider} instance.
   */
  public CreateThreadIdStatisticProvider(){ /* NOP */ }
  
  /**
   * Constructor for a {@link CreateThreadIdStatisticProvider} instance
   * restored from a saved resource.
   * 
   * @param aReader the {@link ResourceReader}
   * @throws IOException if an I/O error occurred
   */
  public CreateThreadIdStatisticProvider(final ResourceReader aReader) throws IOException{ /* NOP */ }
  
  /**
   * The class is final, so instanceof keeps equals symmetric. A null argument gives false.
   */
  @Override
  public boolean equals(final Object anotherObject){
    return (anotherObject instanceof CreateThreadIdStatisticProvider);
  }
  
  /**
   * Uses the constant toString() text, so equal instances share one hash.
   */
  @Override
  public int hashCode(){
    return toString().hashCode();
  }
  
  @Override
  public String toString(){
    return "thread id statistic provider for the I/O trace";
  }
  
  /**
   * Writes nothing, matching the reader constructor, which reads nothing.
   */
  public void write(final ResourceWriter aWriter) throws IOException{ /* NOP */ }
}
