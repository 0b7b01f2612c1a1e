package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Stateless element: all instances compare equal, and no data is written.
 */
public final class CreateDetailedFileStatisticProvider implements ResourceNameElement {
  
  private static final String TAG = "create detailed file statistic provider for the io trace";

  public String getTag() {
    return TAG;
  }
  
  /**
   * Default constructor for a {@link CreateDetailedFileStatisticProvider} instance.
   */
  public CreateDetailedFileStatisticProvider(){ /* NOP */ }
  
  /**
   * Constructor for a {@link CreateDetailedFileStatisticProvider} instance
   * restored from a saved resource.
   * 
   * @param aReader the {@link ResourceReader}
   * @throws IOException if an I/O error occurred
   */
  public CreateDetailedFileStatisticProvider(final ResourceReader aReader) throws IOException{ /* NOP */ }
  
  /**
   * The class is final, so instanceof gives a symmetric equals. A null argument gives false.
   */
  @Override
  public boolean equals(final Object anotherObject){
    return (anotherObject instanceof CreateDetailedFileStatisticProvider);
  }
  
  /**
   * Derived from the fixed toString() text, so equal instances share a hash.
   */
  @Override
  public int hashCode(){
    return toString().hashCode();
  }
  
  @Override
  public String toString(){
    return "detailed file statistic provider for the I/O trace";
  }
  
  /**
   * Writes nothing, in step with the reader constructor, which reads nothing.
   */
  public void write(final ResourceWriter aWriter) throws IOException{ /* NOP */ }
}
