/*
 * Base for collections that report usage per space: eden, from, to, old and perm each give bytes
 * before and after, plus load and CPU utilization arrays.
 */
package com.sap.jvm.profiling.memory.event;

public interface GcEventGenerational extends GcDurationEventBase {

	long getBytesInEdenAfter();

	long getBytesInEdenBefore();

	long getBytesInFromAfter();

	long getBytesInFromBefore();

	long getBytesInOldAfter();

	long getBytesInOldBefore();

	long getBytesInPermAfter();

	long getBytesInPermBefore();

	long getBytesInToAfter();

	long getBytesInToBefore();

	double[] getSystemLoadAverage();

	double[] getVirtualCpuUtilization();
}
