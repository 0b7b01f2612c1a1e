package com.sap.jvm.profiling.impl.memory.event;

import com.sap.jvm.profiling.memory.event.BasicClassStatistic;

/**
 * Helper class to share the common functionality for all {@link BasicClassStatistic} packets.
 *  
 */
public class BasicClassStatisticHelperImpl
{	
	/**
	 * Returns the sum of the nr of objects for all classes. 
	 */
	public static long getObjectCount(BasicClassStatistic ev)
	{		
		// The sum is kept in a long. A statistic with zero classes gives 0.
		long result = 0;
		int classCount = ev.getNrOfClasses();
		for (int i = 0; i < classCount; i++)
		{
			result += ev.getNrOfObjects(i);
		}		
		return result;
	}
}
