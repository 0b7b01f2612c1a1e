/*
 * Sorts samples into the given method filters by the method of each sample's top stack frame. The
 * first filter in array order that matches gets the value. The overall total holds only the
 * samples that some filter matched.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

public class MethodTypeStatisticCreator<V extends Value<V>> extends ValueStatisticCreator<MethodFilter, V> {
	private final MethodFilter filters[];
	
	public MethodTypeStatisticCreator(MethodFilter filters[]){
		this.filters = filters;
	}
	
	@Override
	protected ValueStatisticCollector<MethodFilter, V> getCollector(
			ValueIterator<V> it) throws IOException 
	{
		ValueStatisticCollector<MethodFilter, V> collector =
				new ValueStatisticCollector<MethodFilter, V>(it.getEmptyValue());
		for(MethodFilter filter : filters)
		{
			// Each filter is entered with an empty value first, so a filter that matches no sample
			// still appears in the statistic.
			collector.add(filter, it.getEmptyValue());
		}
		while (it.next())
		{
			StackFrames stack = it.getStack();
			int nrOfFrames = stack.getNrOfFrames();
			// A sample with an empty stack is skipped and adds nothing to the total.
			if(nrOfFrames > 0){
				MethodObject method = stack.getMethod(nrOfFrames-1);
				V value = it.getValue();
				for(MethodFilter filter : filters)
				{
					if(filter.matches(method))
					{
						collector.add(filter, value);
						collector.add(value);
						break;
					}
				}
			}
		}
		return collector;
	}
}
