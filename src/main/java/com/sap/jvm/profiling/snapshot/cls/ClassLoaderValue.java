/*
 * Per-class-loader statistics: class and object counts and object sizes, overall or per
 * ClassGeneration, plus the loader itself and a generation.
 */
package com.sap.jvm.profiling.snapshot.cls;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.snapshot.util.Value;

public interface ClassLoaderValue extends Value<ClassLoaderValue> {

  public long getClasses();

  public long getNrOfObjetcs();

  public long getSizeOfObjects();

  public ClassLoaderObject getClassLoader();
 
  public long getNrOfClasses(ClassGeneration gen);
  
  public long getSizeOfObjects(ClassGeneration gen);
  
  public long getNrOfObjetcs(ClassGeneration gen);
  
  public ClassGeneration getGeneration();
}
