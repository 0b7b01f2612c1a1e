/*
 * Holds the count of classes loaded by one class loader, with versioned read and write of that
 * loader and its count.
 */
package com.sap.jvm.profiling.snapshot.impl.cls;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.resource.ResourceReader;
import com.sap.jvm.profiling.resource.ResourceWriter;
import com.sap.jvm.profiling.snapshot.cls.ClassLoaderValue;

import java.io.IOException;

  public class ClassLoaderValueImpl implements ClassLoaderValue{
  
  private static final int VERSION = 0;
  private long nrOfClasses;
  private ClassLoaderObject  theClassloader;

  
  
  public ClassLoaderValueImpl (ClassLoaderObject obj, int initNumberOfLoadedClasses){
    this.theClassloader = obj;
    this.nrOfClasses = initNumberOfLoadedClasses;
  }
  
  
  public ClassLoaderValueImpl(final ResourceReader reader ) throws IOException {
    // Only version 0 is accepted, and the fields are read in the same order as write emits them:
    // loader, then a 64-bit count.
    reader.readVersion(VERSION,VERSION);
    this.theClassloader = reader.readClassLoaderObject();
    this.nrOfClasses = reader.readInt64();
  }
  
  
  /**
   * Shared zero value with no loader.
   */
  public static final ClassLoaderValueImpl EMPTY =  new ClassLoaderValueImpl((ClassLoaderObject)null,0);
  
  public void write(final ResourceWriter writer) throws IOException{
    writer.writeVersion(VERSION);
    writer.writeClassLoaderObject(this.theClassloader);
    writer.writeInt64(this.nrOfClasses);
    
  }
  
  /**
   * Mutates and returns this object, rather than building a new sum. The count rises by exactly
   * one when both values refer to the same loader id, whatever count toAdd holds, and is left
   * unchanged otherwise.
   */
  public ClassLoaderValue getSum(final ClassLoaderValue toAdd){
    if(toAdd.getClassLoader().getId() == this.getClassLoader().getId())
      this.nrOfClasses++;
    
    return this;    
  }

  public long getNumberOfClassesLoadedByThatClassLoader() {    
    return nrOfClasses;
  }

  public ClassLoaderObject getClassLoader() {
    return theClassloader;
  }

}
