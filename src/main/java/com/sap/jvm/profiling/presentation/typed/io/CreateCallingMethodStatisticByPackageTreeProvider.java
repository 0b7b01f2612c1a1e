package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Stateless element: every instance equals any other, and its saved form is empty.
 */
public final class CreateCallingMethodStatisticByPackageTreeProvider implements ResourceNameElement {
  
  private static final String TAG = "create calling method statistic by package tree provider for the I/O trace";

  public String getTag() {
    return TAG;
  }
  
  /**
   * Default constructor for a {@link CreateCallingMethodStatisticByPackageTreeProvider} instance.
   */
  public CreateCallingMethodStatisticByPackageTreeProvider(){ /* NOP */ }
  
  /**
   * Constructor for a {@link CreateCallingMethodStatisticByPackageTreeProvider} instance
   * restored from a saved resource.
   * 
   * @param aReader the {@link ResourceReader}
   * @throws IOException if an I/O error occurred
   */
  public CreateCallingMethodStatisticByPackageTreeProvider(final ResourceReader aReader) throws IOException{ /* NOP */ }
  
  /**
   * Because the class is final, instanceof suffices for a symmetric equals. A null argument gives
   * false.
   */
  @Override
  public boolean equals(final Object anotherObject){
    return (anotherObject instanceof CreateCallingMethodStatisticByPackageTreeProvider);
  }
  
  /**
   * Hash of the constant toString() text, so it is the same for all equal instances.
   */
  @Override
  public int hashCode(){
    return toString().hashCode();
  }
  
  @Override
  public String toString(){
    return "calling method statistic by package tree provider for the I/O trace";
  }
  
  /**
   * Writes nothing, and the reader constructor consumes nothing, so both stay empty together.
   */
  public void write(final ResourceWriter aWriter) throws IOException{ /* NOP */ }
}
