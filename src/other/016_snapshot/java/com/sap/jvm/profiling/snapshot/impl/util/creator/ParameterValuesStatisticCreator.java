/*
 * Computes statistics keyed by the values taken by the parameter named in the resource name's last
 * FilterByMethodParameter. Entry events count their invocation distribution under each value of
 * that parameter. A sample adds its value as total once per distinct value found on its thread's
 * open entries. It adds the value as self to the top entry's value when the top stack frame
 * belongs to that entry's method. Error-type values are sorted to the front of the result.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.method.parameters.MethodParameters;
import com.sap.jvm.profiling.method.parameters.Parameter;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.resource.ResourceName;
import com.sap.jvm.profiling.resource.ResourceNameElement;
import com.sap.jvm.profiling.snapshot.elements.FilterByMethodParameter;
import com.sap.jvm.profiling.snapshot.impl.collections.EntryHashSet;
import com.sap.jvm.profiling.snapshot.impl.resource.MptIteratorAdaptor;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collector.EntrySorter;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfTotalAndOtherValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.SimpleInvocationDist;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;
import java.util.HashSet;

public class ParameterValuesStatisticCreator<V extends Value<V>> extends SelfTotalAndOtherStatisticCreator<Parameter, V, InvocationDist>{

	@Override
	protected SelfTotalAndOtherValueStatisticCollector<Parameter, V, InvocationDist> getCollector(ValueIterator<V> rawIt) throws IOException {
		ResourceName name = rawIt.getResourceName();		
		MptIteratorAdaptor<V> it = new MptIteratorAdaptor<V>(rawIt);
		SelfTotalAndOtherValueStatisticCollector<Parameter,V,InvocationDist> collector = 
				new SelfTotalAndOtherValueStatisticCollector<Parameter,V,InvocationDist>(it.getEmptyValue(),SimpleInvocationDist.EMPTY);
		HashSet<Parameter> seenValues = new HashSet<Parameter>();

		String specName = null;
		ResourceNameElement elements[] = name.getElements();
		// The name must contain a FilterByMethodParameter, as the assertion below requires.
		for(int i = elements.length-1; i>=0;i--)
		{
			if(elements[i] instanceof FilterByMethodParameter)
			{
				specName = ((FilterByMethodParameter) elements[i]).getMethodParameterName();
				break;
			}
		}
		assert specName!=null;

		
		while (it.next())
		{
			if(it.isEntry())
			{
				MethodParameterEntryEvent entry = it.getEntryEvent();
				MethodParameters params = entry.getParameters();
				for(int i = params.getNrOfParameters()-1; i>=0;i--)
				{
					MethodParameterSpec spec = params.getSpec(i);
					if(specName.equals(spec.getName())){
						SimpleInvocationDist dist = SimpleInvocationDist.getDist(entry);
						collector.addOther(params.getParameter(i), dist);
						collector.add(it.getEmptyValue(), dist);
					}
				}
			}
			else if(!it.isExit())
			{
				ThreadInfo threadInfo = it.getThreadInfo();
				int entryEventTop = threadInfo.getEntryEventTop();
				// A sample on a thread with no open entry is skipped and does not reach the
				// overall total.
				if(entryEventTop < 0) continue;
				V value = it.getValue();
				MethodParameterEntryEvent[] entryStack = threadInfo.getEntryEvents();
				for(int i = entryEventTop; i>=0;i--)
				{
					MethodParameters parameters = entryStack[i].getParameters();
					int nrOfParams = parameters.getNrOfParameters();
					for(int j = 0; j< nrOfParams; j++)
					{
						MethodParameterSpec spec = parameters.getSpec(j);
						Parameter param = parameters.getParameter(j);
						if(specName.equals(spec.getName())){
							// A value counts once per sample, so if nested entries both pass the
							// value 5, the total for 5 gets the value once.
							if(seenValues.add(param))
							{
								collector.addTotal(param, value);
							}
							if(i == entryEventTop){
								StackFrames stack = it.getStack();
								MethodObject methodObject = stack.getMethod(stack.getNrOfFrames() - 1);
								if(parameters.getMethod().getIndex() == methodObject.getIndex()){
									collector.addSelf(param, value);
								}
							}
						}
					}				
				}
				// Every sample with an open entry reaches the overall total, even when none of its
				// entries has the named parameter.
				collector.add(it.getValue(), SimpleInvocationDist.EMPTY);
				// Cleared so the next sample starts with no values seen.
				seenValues.clear();
			}
		}
		// moves entries with error-type parameters to the front
		collector.setSorter(new EntrySorter<Parameter>() {
			@Override
			public void sort(EntryHashSet.Entry<Parameter>[] entries) {
				// Error-type entries are swapped to insertPos in the order they are found, and the
				// other entries may change order. For example, [a, E1, b, E2] becomes [E1, a, b,
				// E2] and then [E1, E2, b, a].
				int insertPos = 0;
				for(int i = 0; i < entries.length; i++)
				{
					if(entries[i].getKey().isErrorType())
					{
						EntryHashSet.Entry<Parameter> old = entries[insertPos];
						entries[insertPos] = entries[i];
						entries[i] =old;
						insertPos++;
					}
				}
			}
		});
		return collector;
	}
}
