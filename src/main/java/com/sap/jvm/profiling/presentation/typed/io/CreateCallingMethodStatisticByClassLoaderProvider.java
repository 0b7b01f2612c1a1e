package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Stateless element: every instance is equal to every other, and nothing is stored on write.
 */
public final class CreateCallingMethodStatisticByClassLoaderProvider implements ResourceNameElement {
  
  private static final String TAG = "create calling method statistic by class loader provider for the I/O trace";

  public String getTag() {
    return TAG;
  }
  
  /**
   * Default constructor for a {@link CreateCallingMethodStatisticByClassLoaderProvider} instance.
   */
  public CreateCallingMethodStatisticByClassLoaderProvider(){ /* NOP */ }
  
  /**
   * Constructor for a {@link CreateCallingMethodStatisticByClassLoaderProvider} instance
   * restored from a saved resource.
   * 
   * @param aReader the {@link ResourceReader}
   * @throws IOException if an I/O error occurred
   */
  public CreateCallingMethodStatisticByClassLoaderProvider(final ResourceReader aReader) throws IOException{ /* NOP */ }
  
  /**
   * Because the class is final, instanceof alone keeps equals symmetric. A null argument yields
   * false.
   */
  @Override
  public boolean equals(final Object anotherObject){
    return (anotherObject instanceof CreateCallingMethodStatisticByClassLoaderProvider);
  }
  
  /**
   * Derived from the constant toString() text, so all equal instances hash the same.
   */
  @Override
  public int hashCode(){
    return toString().hashCode();
  }
  
  @Override
  public String toString(){
    return "calling method statistic by class loader provider for the I/O trace";
  }
  
  /**
   * Writes nothing, which matches the reader constructor consuming nothing.
   */
  public void write(final ResourceWriter aWriter) throws IOException{ /* NOP */ }
}
