/*
 * Computes statistics keyed by invocation for the parameter named by the resource name's
 * FilterByMethodParameter, optionally limited to given parameter values. Each entry event with a
 * matching parameter counts its invocation distribution under its entry id. Each sample adds its
 * value as total to every open entry on its thread that has a matching parameter. It adds the
 * value as self to the top entry when the top stack frame belongs to that entry's method.
 * checkParameter decides what matches, and exit events are skipped.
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
import com.sap.jvm.profiling.snapshot.elements.FilterByParameterValues;
import com.sap.jvm.profiling.snapshot.impl.resource.MptIteratorAdaptor;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfTotalAndOtherValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.MethodInvocationId;
import com.sap.jvm.profiling.snapshot.resource.SimpleInvocationDist;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

public class MethodInvocationStatisticCreator <V extends Value<V>> extends SelfTotalAndOtherStatisticCreator<MethodInvocationId, V, InvocationDist>{

	@Override
	protected SelfTotalAndOtherValueStatisticCollector<MethodInvocationId, V, InvocationDist> getCollector(ValueIterator<V> rawIt) throws IOException {
		ResourceName name = rawIt.getResourceName();		
		MptIteratorAdaptor<V> it = new MptIteratorAdaptor<V>(rawIt);
		SelfTotalAndOtherValueStatisticCollector<MethodInvocationId,V,InvocationDist> collector = 
				new SelfTotalAndOtherValueStatisticCollector<MethodInvocationId,V,InvocationDist>(it.getEmptyValue(),SimpleInvocationDist.EMPTY);
		
		String specName = null;
		Parameter[] filterParameters = null;
		ResourceNameElement elements[] = name.getElements();
		// Scans back from the last element to the nearest FilterByMethodParameter; any
		// FilterByParameterValues before it are ignored, and of those after it the nearest one
		// wins. With [X, P(name), V1, V2], the loop sets V2, then V1, then the name, and stops
		// with V1.
		for(int i = elements.length-1; i>=0;i--)
		{
			if(elements[i] instanceof FilterByMethodParameter)
			{
				specName = ((FilterByMethodParameter) elements[i]).getMethodParameterName();
				break;
			}
			else if(elements[i] instanceof FilterByParameterValues)
			{
				filterParameters = ((FilterByParameterValues) elements[i]).getValues();
			}
		}
		// The resource name must contain a FilterByMethodParameter.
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
					if(checkParameter(spec.getName(), params.getParameter(i), specName, filterParameters))
					{
						long entryId = entry.getId();
				    	MethodInvocationId id = new MethodInvocationId(entryId);
						SimpleInvocationDist dist = SimpleInvocationDist.getDist(entry);
						collector.addOther(id, dist);
						collector.add(it.getEmptyValue(), dist);
					}
				}
			}
			else if(!it.isExit())
			{
				ThreadInfo threadInfo = it.getThreadInfo();
				int entryEventTop = threadInfo.getEntryEventTop();
				// A sample on a thread with no open entry is skipped entirely.
				if(entryEventTop < 0) continue;
				V value = it.getValue();
				MethodParameterEntryEvent[] entryStack = threadInfo.getEntryEvents();
				for(int i = entryEventTop; i>=0;i--)
				{
					MethodParameters parameters = entryStack[i].getParameters();
					int nrOfParams = parameters.getNrOfParameters();
					for(int j = 0; j< nrOfParams; j++)
					{
						if(checkParameter( parameters.getSpec(j).getName(),parameters.getParameter(j), specName, filterParameters ))
						{
							long entryId = entryStack[i].getId();
							MethodInvocationId id = new MethodInvocationId(entryId);
							collector.addTotal(id, value);
							if(i == entryEventTop)
							{
								StackFrames stack = it.getStack();
								MethodObject methodObject = stack.getMethod(stack.getNrOfFrames() - 1);
								if(parameters.getMethod().getIndex() == methodObject.getIndex()){
									collector.addSelf(id, value);
								}
							}
						}
					}				
				}
				// Every sample with at least one open entry reaches the overall total, whether or
				// not any entry matched.
				collector.add(value, SimpleInvocationDist.EMPTY);
			}
		}
		return collector;
	}
	/**
	 * Matches when the name equals the filter name and, if filter values were given, the parameter
	 * equals one of them. A null array accepts any value, and an empty array accepts none.
	 */
	private static boolean checkParameter(String specName, Parameter parameter, String filterSpecName, Parameter[] filterParameters){
		if(!filterSpecName.equals(specName)) return false;
		if(filterParameters == null) return true;
		for(int k = 0; k < filterParameters.length; k++)
		{
			if(filterParameters[k].equals(parameter)) return true;
		}
		return false;
	}
}
