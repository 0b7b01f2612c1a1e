/*
 * Sums self and total values per class loader, taking the loader of each frame's method class.
 * Each sample's frames are scanned from 0 to the higher of the top self and non-self roots. Frames
 * the inline filter matches or the method filter rejects are skipped, and every other loader is
 * credited once per sample. Inlined-away samples go wholly to the iterator's inlined-away loader.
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

public class CallingMethodStatisticByClassLoaderCreator<V extends Value<V>> extends SelfAndTotalStatisticCreator<ClassLoaderObject, V> {
	@Override
	protected SelfAndTotalValueStatisticCollector<ClassLoaderObject, V> getCollector(ValueIterator<V> it)
			throws IOException {
		SelfAndTotalValueStatisticCollector<ClassLoaderObject, V> collector = new SelfAndTotalValueStatisticCollector<>(it.getEmptyValue());
		// Holds loaders, not classes; it is reset per sample so many frames from one loader add
		// the value only once.
		IdentityHashSet seenClasses = new IdentityHashSet();
		MethodFilter methodFilter = it.getMethodFilter();
		MethodFilter inlineFilter = it.getInlineFilter();
		ClassLoaderObject inlinedAway = it.getInlinedAwayClassLoader();
		while(it.next()) {
			StackFrames stack = it.getStack();
			int endSelf = it.getTopSelfRoot();
			int endNonSelf = it.getTopNonSelfRoot();
			int endIndex = Math.max(endSelf, endNonSelf);
			V value = it.getValue();
			
			assert(endIndex>=0);
			
			// The whole value goes to the inlined-away loader, with self only when a self root
			// exists (endSelf >= 0); the overall value is added even though no frame is scanned.
			if (it.isInlinedAwayCalled(endIndex)) {
				collector.addTotal(inlinedAway, value);
				if (endSelf >= 0) {
					collector.addSelf(inlinedAway, value);
				}
				collector.add(value);
				continue;
			}
			seenClasses.clear();
			boolean addedAny = false;
			for (int i = 0; i <= endIndex; i++) {
				MethodObject method = stack.getMethod(i);
				if ((inlineFilter!= null) && inlineFilter.matches(method)) {
					continue;
				}

				if ((methodFilter != null) && (!methodFilter.matches(method))) {
					continue;
				}
				
			    ClassLoaderObject loader = method.getMethodClass().getClassLoader();
				if (seenClasses.add(loader)) {
					addedAny = true;
					// A loader earns self if its first, and so lowest, frame lies in 0..endSelf;
					// later frames of the same loader are ignored by the set above.
					if (i <= endSelf) {
						collector.addSelf(loader, value);
					}
					collector.addTotal(loader, value);
				}
			}
			// The overall value grows only when at least one frame passed both filters.
			if (addedAny) {
				collector.add(value);
			}
		}
		
		return collector;
	}
}
