/*
 * Statistic over ClsValue entries keyed by Long, giving class, object and byte totals for the
 * whole snapshot and separately for the current view.
 */
package com.sap.jvm.profiling.snapshot.cls;

import com.sap.jvm.profiling.snapshot.util.ValueStatistic;

public interface ClsValueByGenerationStatistic extends ValueStatistic<Long, ClsValue> {
  
  public long getNrOfClassesBelongingToSnapshot();

  public long getNrOfObjectsBelongingToSnapshot();

  public long getNrOfBytesBelongingToSnapshot();

  public long getNrOfClassesInView();

  public long getNrOfObjectsInView();

  public long getNrOfBytesInView();	  

}
