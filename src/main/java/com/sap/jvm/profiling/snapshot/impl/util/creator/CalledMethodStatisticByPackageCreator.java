/*
 * Sums sample values per package of each method's declaring class. A package gets a total once for
 * each sample that has any counted method of it on the stack, and a self value when the top
 * counted frame lies in it. Frames are read upward from the bottom root; inline-filtered methods
 * are skipped, and methods that fail the method filter are ignored. An identity set, reset for
 * each sample, prevents double totals, and inlined-away samples are booked to a placeholder
 * package.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfAndTotalValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.util.IdentityHashSet;

import java.io.IOException;

public class CalledMethodStatisticByPackageCreator<V extends Value<V>> extends SelfAndTotalStatisticCreator<PackageName, V> {

	@Override
	protected SelfAndTotalValueStatisticCollector<PackageName, V> getCollector(ValueIterator<V> it) throws IOException {
    	final SelfAndTotalValueStatisticCollector<PackageName, V> collector = new SelfAndTotalValueStatisticCollector<PackageName, V>(it.getEmptyValue());
        IdentityHashSet seenPackages = new IdentityHashSet();
        MethodFilter methodFilter = it.getMethodFilter();
        MethodFilter inlineFilter = it.getInlineFilter();
        PackageName inlinedAway = it.getInlinedAwayPackage();

        while (it.next()) {
			int startIndex = it.getBottomRoot();
			StackFrames stack = it.getStack();
			int nrOfFrames = stack.getNrOfFrames();
            V value = it.getValue();

	        boolean addedAny = false;
            // With no frames to scan, the whole value of an inlined-away sample is booked as
            // total, self and overall for the placeholder package.
            if (it.isInlinedAwayCalled(startIndex)) {
            	collector.addTotal(inlinedAway, value);
            	collector.addSelf(inlinedAway, value);
            	collector.add(value);
            	// stack for interval has no frames
            	continue;
            }

            seenPackages.clear();
            int tos = it.getTopOfStackIndex();
            for (int i = startIndex; i < nrOfFrames; i++) {
            	MethodObject method = stack.getMethod(i);
				PackageName packageName = method.getMethodClass().getPackage();
				if (inlineFilter != null && inlineFilter.matches(method)) {
					// don't count this as a call
					continue;
				}
				if (methodFilter == null || methodFilter.matches(method)) {
					// A package reached again through a later frame of the same sample does not
					// add to its total again.
					if (seenPackages.add(packageName)) {
						collector.addTotal(packageName, value);
						addedAny = true;
					}
					// The scan stops at the first counted frame at or above the top-of-stack
					// index, whose package gets the self value.
					if (i >= tos) {
						collector.addSelf(packageName, value);
						break;
					}
				}
			}
            
            // A sample whose frames were all skipped or filtered leaves the overall value
            // unchanged.
            if (addedAny) {
            	// only count this value if at least one method called matches the filter condition
            	collector.add(value);
            }
        }
        
        return collector;
	}

}
