/*
 * Sums sample values per class, giving a class a total for each sample in which any of its counted
 * methods is on the stack, and a self value when the sample's top counted frame belongs to it.
 * Frames are scanned upward from the bottom root, skipping inline-filtered methods and ignoring
 * methods that fail the method filter. A per-sample identity set keeps a class from adding to its
 * total twice in one sample. Samples whose call was inlined away go entirely to a placeholder
 * class.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.core.type.ClassObject;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfAndTotalValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.util.IdentityHashSet;

import java.io.IOException;

public class CalledMethodStatisticByClassCreator<V extends Value<V>> extends SelfAndTotalStatisticCreator<ClassObject, V> {

	@Override
	protected SelfAndTotalValueStatisticCollector<ClassObject, V> getCollector(ValueIterator<V> it) throws IOException {
    	final SelfAndTotalValueStatisticCollector<ClassObject, V> collector = new SelfAndTotalValueStatisticCollector<ClassObject, V>(it.getEmptyValue());
        IdentityHashSet seenClasses = new IdentityHashSet();
        MethodFilter methodFilter = it.getMethodFilter();
        MethodFilter inlineFilter = it.getInlineFilter();
        ClassObject inlinedAway = it.getInlinedAwayClass();

        while (it.next()) {
			int startIndex = it.getBottomRoot();
			StackFrames stack = it.getStack();
			int nrOfFrames = stack.getNrOfFrames();
            V value = it.getValue();

	        boolean addedAny = false;
            // Such a sample has no frames to walk, so its total, its self value and its overall
            // value all go to the placeholder class.
            if (it.isInlinedAwayCalled(startIndex)) {
            	collector.addTotal(inlinedAway, value);
            	collector.addSelf(inlinedAway, value);
            	collector.add(value);
            	// stack for interval has no frames
            	continue;
            }

            // Cleared for each sample, so the once-per-class rule applies within a sample and not
            // across samples.
            seenClasses.clear();
            int tos = it.getTopOfStackIndex();

            for (int i = startIndex; i < nrOfFrames; i++) {
				MethodObject method = stack.getMethod(i);
				ClassObject clazz = method.getMethodClass();
				if (inlineFilter != null && inlineFilter.matches(method)) {
					// don't count this as a call
					continue;
				}
				if (methodFilter == null || methodFilter.matches(method)) {
					if (seenClasses.add(clazz)) {
						collector.addTotal(clazz, value);
						addedAny = true;
					}
					// The first counted frame at or above the top-of-stack index takes the self
					// value and ends the scan: for frames A.f, B.g, A.h with tos 2, A and B each
					// get one total and A gets self.
					if (i >= tos) {
						collector.addSelf(clazz, value);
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
