package com.sap.jvm.profiling.presentation.typed.io;

import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;

import java.io.IOException;

/**
 * Identity rests on the open file filter name alone. It decides equality, the hash and the saved
 * form.
 */
public final class CreateCallingOpenFileStatisticProvider implements ResourceNameElement {
  
  private static final String TAG = "create calling open file statistic provider for the io trace";

  public String getTag() {
    return TAG;
  }
  
  private final ResourceName openFileFilterName;
  
  /**
   * Constructor for a {@link CreateCallingOpenFileStatisticProvider} instance.
   * 
   * @param openFileFilterName the calling open file filter {@link ResourceName}
   */
  public CreateCallingOpenFileStatisticProvider(final ResourceName openFileFilterName){
    // Must not be null, because equals, hashCode and write dereference it without a check.
    this.openFileFilterName = openFileFilterName;
  }
  
  /**
   * Constructor for a {@link CreateCallingOpenFileStatisticProvider} instance
   * restored from a saved resource.
   * 
   * @param aReader the {@link ResourceReader}
   * @throws IOException if an I/O error occurred
   */
  public CreateCallingOpenFileStatisticProvider(final ResourceReader aReader) throws IOException{
    // Reads the single value write() emits, so the two must keep the same format and order.
    this.openFileFilterName = aReader.readResourceName();
  }
  
  /**
   * Retrieves the {@link ResourceName} of the open file filter.
   * 
   * @return the open file filter {@link ResourceName}
   */
  public ResourceName getOpenFileFilterName(){
    return this.openFileFilterName;
  }
  
  @Override
  public boolean equals(final Object anotherObject){
    if (!(anotherObject instanceof CreateCallingOpenFileStatisticProvider)){
      return false;
    }
    final CreateCallingOpenFileStatisticProvider anotherCreateProvider = (CreateCallingOpenFileStatisticProvider) anotherObject;
    // Delegates to ResourceName.equals, so two providers with equal filter names are equal.
    return this.openFileFilterName.equals(anotherCreateProvider.openFileFilterName);
  }
  
  @Override
  public int hashCode(){
    int hash = toString().hashCode();
    // Combines the text hash t and the name hash n as 37 * t + n, with int wrap-around on
    // overflow. For example, t = 2 and n = 5 give 79.
    hash = 37 * hash + this.openFileFilterName.hashCode();
    return hash;
  }
  
  @Override
  public String toString(){
    return "calling open file statistic provider for the I/O trace";
  }
  
  public void write(final ResourceWriter aWriter) throws IOException{
    // The filter name is the only saved field, and the reader constructor reads it back.
    this.openFileFilterName.write(aWriter);
  }
}
