/*
 * Sums sample values per class loader, where a method counts for the loader of its declaring
 * class. Each loader gets a total for every sample in which one of its counted methods is on the
 * stack, and a self value when the sample's top counted frame is one of its methods. The scan runs
 * upward from the bottom root, skipping inline-filtered methods and ignoring methods that fail the
 * method filter. An identity set, cleared for each sample, limits each loader to one total per
 * sample. Samples whose call was inlined away go to a placeholder loader.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.core.type.ClassLoaderObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfAndTotalValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.util.IdentityHashSet;

import java.io.IOException;

public class CalledMethodStatisticByClassLoaderCreator<V extends Value<V>> extends SelfAndTotalStatisticCreator<ClassLoaderObject, V> {

	@Override
	protected SelfAndTotalValueStatisticCollector<ClassLoaderObject, V> getCollector(ValueIterator<V> it) throws IOException {
    	final SelfAndTotalValueStatisticCollector<ClassLoaderObject, V> collector = new SelfAndTotalValueStatisticCollector<ClassLoaderObject, V>(it.getEmptyValue());
        IdentityHashSet seenClassLoaders = new IdentityHashSet();
        MethodFilter methodFilter = it.getMethodFilter();
        MethodFilter inlineFilter = it.getInlineFilter();
        ClassLoaderObject inlinedAway = it.getInlinedAwayClassLoader();

        while (it.next()) {
			int startIndex = it.getBottomRoot();
			StackFrames stack = it.getStack();
			int nrOfFrames = stack.getNrOfFrames();
            V value = it.getValue();

	        boolean addedAny = false;
            // An inlined-away sample has no frames, so the placeholder loader takes its total, its
            // self value and its overall value.
            if (it.isInlinedAwayCalled(startIndex)) {
            	collector.addTotal(inlinedAway, value);
            	collector.addSelf(inlinedAway, value);
            	collector.add(value);
            	// stack for interval has no frames
            	continue;
            }

            seenClassLoaders.clear();
            int tos = it.getTopOfStackIndex();
            for (int i = startIndex; i < nrOfFrames; i++) {
            	MethodObject method = stack.getMethod(i);
				ClassLoaderObject classLoader = method.getMethodClass().getClassLoader();
				if (inlineFilter != null && inlineFilter.matches(method)) {
					// don't count this as a call
					continue;
				}
				if (methodFilter == null || methodFilter.matches(method)) {
					// Several frames from classes of one loader add to its total only once per
					// sample.
					if (seenClassLoaders.add(classLoader)) {
						collector.addTotal(classLoader, value);
						addedAny = true;
					}
					// The first counted frame at or beyond the top-of-stack index gives its loader
					// the self value and stops the scan, so at most one loader gets self per
					// sample.
					if (i >= tos) {
						collector.addSelf(classLoader, value);
						break;
					}
				}
			}
            
            if (addedAny) {
            	// only count this value if at least one method called matches the filter condition
            	collector.add(value);
            }
        }
        
        return collector;
	}

}
