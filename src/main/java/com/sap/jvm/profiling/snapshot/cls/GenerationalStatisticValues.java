/*
 * Totals for one heap generation: classes, objects and the bytes those objects use.
 */
package com.sap.jvm.profiling.snapshot.cls;

public interface GenerationalStatisticValues {

	
	  public long getNrOfClasses();
	  
	  public long getTotalNumOfObjects();
	  
	  public long getBytesUsedForAllObjects();
}
