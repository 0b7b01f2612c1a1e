/*
 * Sums sample values per method. Each counted method on a sample's stack gets the sample's value
 * once as total, and the first counted frame at or above the top-of-stack index gets it as self.
 * Frames are walked upward from the bottom root, skipping inline-filtered methods and ignoring
 * methods that fail the method filter. An identity set, cleared for each sample, holds the methods
 * already totalled. Samples whose call was inlined away are booked entirely to a placeholder
 * method.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfAndTotalValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.util.IdentityHashSet;

import java.io.IOException;

public class CalledMethodStatisticCreator<V extends Value<V>> extends SelfAndTotalStatisticCreator<MethodObject, V> {

	@Override
	protected SelfAndTotalValueStatisticCollector<MethodObject, V> getCollector(ValueIterator<V> it) throws IOException {
    	final SelfAndTotalValueStatisticCollector<MethodObject, V> collector = new SelfAndTotalValueStatisticCollector<MethodObject, V>(it.getEmptyValue());
        IdentityHashSet seenMethods = new IdentityHashSet();
        MethodFilter methodFilter = it.getMethodFilter();
        MethodFilter inlineFilter = it.getInlineFilter();
        MethodObject inlinedAway = it.getInlinedAwayMethod();

        while (it.next()) {
            int start = it.getBottomRoot();
            V value = it.getValue();
            // The sample has no frames, so total, self and overall value go to the placeholder
            // method.
            if (it.isInlinedAwayCalled(start)) {
            	collector.addTotal(inlinedAway, value);
            	collector.addSelf(inlinedAway, value);
            	collector.add(value);
            	// stack for interval has no frames
            	continue;
            }
            
			StackFrames stack = it.getStack();
			int end = stack.getNrOfFrames();
            int tos = it.getTopOfStackIndex();

            seenMethods.clear();
			for (int i = start; i < end; i++) {
				MethodObject method = stack.getMethod(i);
                if (inlineFilter != null && inlineFilter.matches(method)) {
					// don't count this as a call
					continue;
				}
				if (methodFilter == null || methodFilter.matches(method)) {
					// A recursive method appearing in several frames of one sample adds to its
					// total only once.
					if (seenMethods.add(method)) {
						collector.addTotal(method, value);
					}
					// Self goes to the first counted frame at or beyond the top-of-stack index,
					// and the scan ends there.
					if (i >= tos) {
						collector.addSelf(method, value);
						break;
					}
				}
            }
            // The seen set also serves as the flag that at least one frame was counted.
            if (!seenMethods.isEmpty()) {
            	// only count this value if at least one method called matches the filter condition
            	collector.add(value);
            }
        }
        
        return collector;
	}

}
