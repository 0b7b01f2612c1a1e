/*
 * Sums self and total values per method from the samples of a ValueIterator. Each sample's frames
 * from 0 up to the higher of the top self and non-self roots are scanned. Frames the inline filter
 * matches or the method filter rejects are skipped, and each remaining method is credited once.
 * Samples the iterator marks as inlined-away calling are charged wholly to its inlined-away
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

public class CallingMethodStatisticCreator<V extends Value<V>> extends SelfAndTotalStatisticCreator<MethodObject, V> {

	@Override
	protected SelfAndTotalValueStatisticCollector<MethodObject, V> getCollector(ValueIterator<V> it) throws IOException{
		SelfAndTotalValueStatisticCollector<MethodObject, V> collector = new SelfAndTotalValueStatisticCollector<>(it.getEmptyValue());
		IdentityHashSet seenMethods = new IdentityHashSet();
		MethodFilter methodFilter = it.getMethodFilter();
		MethodFilter inlineFilter = it.getInlineFilter();
		MethodObject inlinedAway = it.getInlinedAwayMethod();
		while(it.next()) {
			
			int endSelf = it.getTopSelfRoot();
			int endNonSelf = it.getTopNonSelfRoot();
			int endIndex = Math.max(endSelf, endNonSelf);
			V value = it.getValue();
			
			assert(endIndex>=0);
			
			// This test uses the calling variant, and the whole value goes to the inlined-away
			// method, with self only if endSelf >= 0.
			if (it.isInlinedAwayCalling(endIndex)) {
				collector.addTotal(inlinedAway, value);
				if (endSelf >= 0) {
					collector.addSelf(inlinedAway, value);
				}
				collector.add(value);
				continue;
			}
			seenMethods.clear();
			boolean addedAny = false;
			// The stack is fetched only here, as the inlined-away branch above never reads it.
			StackFrames stack = it.getStack();
			for (int i = 0; i <= endIndex; i++) {
				MethodObject method = stack.getMethod(i);
				if ((inlineFilter!= null) && inlineFilter.matches(method)) {
					continue;
				}

				if ((methodFilter != null) && (!methodFilter.matches(method))) {
					continue;
				}
				
				// Identity dedup credits a recursive method once per sample; its lowest frame
				// decides self, so with endSelf 2 a method first seen at frame 1 gets both.
				if (seenMethods.add(method)) {
					addedAny = true;
					if (i <= endSelf) {
						collector.addSelf(method, value);
					}
					collector.addTotal(method, value);
				}
			}
			// The overall value grows only when some frame survived both filters.
			if (addedAny) {
				collector.add(value);
			}
		}
		
		return collector;
	}
}
