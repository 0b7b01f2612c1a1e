/*
 * Statistic over ClassLoaderValue entries keyed by Long, giving class, object and byte totals for
 * the whole snapshot and for the current view.
 */
package com.sap.jvm.profiling.snapshot.cls;

import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface ClsClassLoaderStatistic extends ValueStatistic<Long, ClassLoaderValue>{

  public long getNrOfClassesBelongingToSnapshot();

  public long getNrOfObjectsBelongingToSnapshot();

  public long getNrOfBytesBelongingToSnapshot();

  public long getNrOfClassesInView();

  public long getNrOfObjectsInView();

  public long getNrOfBytesInView();	  

}
