package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Stateless element: all instances are interchangeable, and nothing is saved for them.
 */
public final class CreateCallingDetailedFileStatisticProvider implements ResourceNameElement {
  
  private static final String TAG = "create calling detailed file statistic provider for the io trace";

  public String getTag() {
    return TAG;
  }
  
  /**
   * Default constructor for a {@link CreateCallingDetailedFileStatisticProvider} instance.
   */
  public CreateCallingDetailedFileStatisticProvider(){ /* NOP */ }
  
  /**
   * Constructor for a {@link CreateCallingDetailedFileStatisticProvider} instance
   * restored from a saved resource.
   * 
   * @param aReader the {@link ResourceReader}
   * @throws IOException if an I/O error occurred
   */
  public CreateCallingDetailedFileStatisticProvider(final ResourceReader aReader) throws IOException{ /* NOP */ }
  
  /**
   * The class is final, so the instanceof test keeps equals symmetric. A null argument yields
   * false.
   */
  @Override
  public boolean equals(final Object anotherObject){
    return (anotherObject instanceof CreateCallingDetailedFileStatisticProvider);
  }
  
  /**
   * Built from the fixed toString() text, so every instance hashes alike, as equals requires.
   */
  @Override
  public int hashCode(){
    return toString().hashCode();
  }
  
  @Override
  public String toString(){
    return "calling detailed file statistic provider for the I/O trace";
  }
  
  /**
   * Writes nothing, and the reader constructor reads nothing, so the two stay in step.
   */
  public void write(final ResourceWriter aWriter) throws IOException{ /* NOP */ }
}
