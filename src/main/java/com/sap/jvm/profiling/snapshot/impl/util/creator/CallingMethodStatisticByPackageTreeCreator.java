/*
 * Builds a package tree instead of a flat statistic, starting from the root. For each sample, each
 * frame that passes the inline and method filters has its package mapped to a list of tree nodes
 * through the inherited getNodes. Every node in that list gets the value once per sample, as total
 * and also as self for frames 0..endSelf. The scan runs up to the higher of the top self and
 * non-self roots, and inlined-away samples go to the nodes of the iterator's inlined-away package.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.PackageName;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.core.type.UTF8String;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfAndTotalValueTreeCollector;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.util.IdentityHashSet;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;

public class CallingMethodStatisticByPackageTreeCreator<V extends Value<V>> extends CalledMethodStatisticByPackageTreeCreator<V> {
	@Override
	protected SelfAndTotalValueTreeCollector<PackageName, V> getChildCollector(ValueIterator<V> it,
            SelfAndTotalValueTreeNodeImpl<PackageName, V> startNode) throws IOException {
		// Only a whole tree from the root can be built here; no subtree start node is accepted.
		assert(startNode == null);
        // One cache is passed to every getNodes call in this run, so repeated packages can reuse
        // node lists instead of looking them up again.
        HashMap<UTF8String, ArrayList<SelfAndTotalValueTreeNodeImpl<PackageName, V>>> cache = new HashMap<UTF8String, ArrayList<SelfAndTotalValueTreeNodeImpl<PackageName,V>>>();
		IdentityHashSet seenPackages = new IdentityHashSet();
		MethodFilter methodFilter = it.getMethodFilter();
		MethodFilter inlineFilter = it.getInlineFilter();
		V empty = it.getEmptyValue();
        SelfAndTotalValueTreeCollector<PackageName, V> collector = new SelfAndTotalValueTreeCollector<PackageName, V>(empty);
		while(it.next()) {
			StackFrames stack = it.getStack();
			int endSelf = it.getTopSelfRoot();
			int endNonSelf = it.getTopNonSelfRoot();
			int endIndex = Math.max(endSelf, endNonSelf);
			V value = it.getValue();
			
			assert(endIndex>=0);
			
			// The inlined-away path skips the per-sample dedup set: each node of that single list
			// gets total, plus self when a self root exists.
			if (it.isInlinedAwayCalled(endIndex)) {
				ArrayList<SelfAndTotalValueTreeNodeImpl<PackageName, V>> nodes;
			    nodes = this.getNodes(it.getInlinedAwayPackage(), collector, empty, cache);
				collector.add(value);
				if (endSelf >= 0) {
					for (SelfAndTotalValueTreeNodeImpl<PackageName, V> node : nodes) {
						node.addSelf(value);
					}
				}
				for (SelfAndTotalValueTreeNodeImpl<PackageName, V> node : nodes) {
					node.addTotal(value);
				}
				continue;
			}
			seenPackages.clear();
			boolean addedAny = false;
			for (int i = 0; i <= endIndex; i++) {
				MethodObject method = stack.getMethod(i);
				if ((inlineFilter!= null) && inlineFilter.matches(method)) {
					continue;
				}

				if ((methodFilter != null) && (!methodFilter.matches(method))) {
					continue;
				}
				// The overall value is added at the first frame that passes the filters, so it is
				// added once per sample and not at all if every frame is filtered out.
				if (!addedAny) {
					collector.add(value);
					addedAny = true;
				}
			    PackageName packageName = method.getMethodClass().getPackage();
			    ArrayList<SelfAndTotalValueTreeNodeImpl<PackageName,V>> nodes = this.getNodes(packageName, collector, empty, cache);
			    // Frames 0..endSelf lie in the self part; e.g. endSelf 0 marks only the topmost
			    // frame.
			    boolean isTopOfStack = i <= endSelf;
			    for (SelfAndTotalValueTreeNodeImpl<PackageName,V> node : nodes) {
			    	// Dedup is by node key, so a node already reached from a lower frame of this
			    	// sample, through the same or another package's list, is not credited again.
			    	if (seenPackages.add(node.getKey())) {
			    		node.addTotal(value);
			    		if (isTopOfStack) {
					    	node.addSelf(value);
			    		}
			    	}
			    }
			}
		}
		return collector;
	}	
}
