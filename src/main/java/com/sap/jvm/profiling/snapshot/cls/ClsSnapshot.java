/*
 * Class statistic snapshot giving class and class-object counts and a GC number. For each of the
 * young, old and perm generations it gives a statistic summary, the bytes used and the maximum
 * size.
 */
package com.sap.jvm.profiling.snapshot.cls;

import com.sap.jvm.profiling.snapshot.Snapshot;

public interface ClsSnapshot  extends Snapshot{

	public long getNrOfClasses();

	public long getNrOfClassObjects();

	
	public long getGCNr();

	public GenerationalStatisticValues getYoungGenClassStatistic();

	public GenerationalStatisticValues getOldGenClassStatistic();

	public GenerationalStatisticValues getPermGenClassStatistic();

	
	public long getUsedBytesInYoungGen();

	public long getUsedBytesInOldGen();

	public long getUsedBytesInPermGen();

	public long getMaxYoungGenSize();

	public long getMaxOldGenSize();

	public long getMaxPermGenSize();


}
