package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Stateless element: all instances compare equal, and no data is saved for them.
 */
public final class CreateCallingMethodStatisticByPackageProvider implements ResourceNameElement {
  
  private static final String TAG = "create calling method statistic by package provider for the I/O trace";

  public String getTag() {
    return TAG;
  }
  
  /**
   * Default constructor for a {@link CreateCallingMethodStatisticByPackageProvider} instance.
   */
  public CreateCallingMethodStatisticByPackageProvider(){ /* NOP */ }
  
  /**
   * Constructor for a {@link CreateCallingMethodStatisticByPackageProvider} instance
   * restored from a saved resource.
   * 
   * @param aReader the {@link ResourceReader}
   * @throws IOException if an I/O error occurred
   */
  public CreateCallingMethodStatisticByPackageProvider(final ResourceReader aReader) throws IOException{ /* NOP */ }
  
  /**
   * The class is final, so instanceof alone gives a symmetric equals. A null argument yields
   * false.
   */
  @Override
  public boolean equals(final Object anotherObject){
    return (anotherObject instanceof CreateCallingMethodStatisticByPackageProvider);
  }
  
  /**
   * Taken from the constant toString() text, so equal instances always hash alike.
   */
  @Override
  public int hashCode(){
    return toString().hashCode();
  }
  
  @Override
  public String toString(){
    return "calling method statistic by package provider for the I/O trace";
  }
  
  /**
   * Writes nothing, which matches the reader constructor that reads nothing.
   */
  public void write(final ResourceWriter aWriter) throws IOException{ /* NOP */ }
}
