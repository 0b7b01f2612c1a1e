/*
 * Interface for a source that reports both class and object counts.
 */
package com.sap.jvm.profiling.presentation.impl.typed.cls;

public interface ClsProvider
{
  public long getClassCount();
  public long getObjectCount();
}
