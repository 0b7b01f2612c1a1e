/*
 * Computes statistics keyed by parameter name from a stream of entry events, exit events and
 * samples. Each entry event counts its invocation distribution once for each of its parameters.
 * Each sample on a thread with an open entry adds its value as total to every parameter name on
 * the thread's entry stack. It adds the value as self to the top entry's names when the top stack
 * frame belongs to that entry's method. Exit events are skipped.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.core.ThreadInfo;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.method.event.MethodParameterEntryEvent;
import com.sap.jvm.profiling.method.parameters.MethodParameters;
import com.sap.jvm.profiling.method.response.MethodParameterSpec;
import com.sap.jvm.profiling.snapshot.impl.resource.MptIteratorAdaptor;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfTotalAndOtherValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.resource.InvocationDist;
import com.sap.jvm.profiling.snapshot.resource.MptSpecName;
import com.sap.jvm.profiling.snapshot.resource.SimpleInvocationDist;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;
import java.util.HashSet;

public class MethodParameterStatisticCreator <V extends Value<V>> extends SelfTotalAndOtherStatisticCreator<MptSpecName, V, InvocationDist>{

	@Override
	protected SelfTotalAndOtherValueStatisticCollector<MptSpecName, V, InvocationDist> getCollector(ValueIterator<V> rawIt) throws IOException {
		MptIteratorAdaptor<V> it = new MptIteratorAdaptor<V>(rawIt);
		SelfTotalAndOtherValueStatisticCollector<MptSpecName,V,InvocationDist> collector = 
				new SelfTotalAndOtherValueStatisticCollector<MptSpecName,V,InvocationDist>(it.getEmptyValue(),SimpleInvocationDist.EMPTY);
		HashSet<String> seenSpecs = new HashSet<String>();
		while (it.next())
		{
			if(it.isEntry())
			{
				MethodParameterEntryEvent entry = it.getEntryEvent();
				MethodParameters params = entry.getParameters();
				for(int i = params.getNrOfParameters()-1; i>=0;i--)
				{
					MethodParameterSpec spec = params.getSpec(i);
					SimpleInvocationDist dist = SimpleInvocationDist.getDist(entry);
					collector.addOther(new MptSpecName(spec.getName()), dist);
					// The overall total gets the empty value with the same distribution once per
					// parameter, so an entry with two parameters adds its distribution twice.
					collector.add(it.getEmptyValue(), dist);
				}
			}
			else if(!it.isExit())
			{
				ThreadInfo threadInfo = it.getThreadInfo();
				int entryEventTop = threadInfo.getEntryEventTop();
				// A sample on a thread with no open entry is not counted at all, not even in the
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
						String name = spec.getName();
						// A name found in several nested entries counts once per sample: with open
						// entries A(p, q) and B(p), the sample adds its value once to p and once
						// to q.
						if(seenSpecs.add(spec.getName())){
							collector.addTotal(new MptSpecName(name), value);
						}
						if(i == entryEventTop){
							StackFrames stack = it.getStack();
							MethodObject methodObject = stack.getMethod(stack.getNrOfFrames() - 1);
							if(parameters.getMethod().getIndex() == methodObject.getIndex()){
								collector.addSelf(new MptSpecName(name), value);
							}
						}
					}				
				}
				collector.add(value, SimpleInvocationDist.EMPTY);
				// Cleared after each sample so the once-per-sample rule starts afresh.
				seenSpecs.clear();
			}
		}
		return collector;
	}
}
