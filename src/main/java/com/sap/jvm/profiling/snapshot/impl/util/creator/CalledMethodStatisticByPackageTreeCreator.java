/*
 * Builds a package tree in which each package appears both as itself and as a node covering its
 * subpackages, nested under a node for each enclosing package, and sums sample values into it.
 * getChildCollector walks each sample's frames as the flat package statistic does and fetches the
 * node chain for each counted method's package through getNodes. It adds a total once per node per
 * sample, and a self value for frames at or above the top-of-stack index. getNodes creates each
 * chain once through the collector's getOrAdd and caches it, and convertRoots later turns nodes
 * whose single child is the same package into leaves.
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
import java.util.Collections;
import java.util.HashMap;

public class CalledMethodStatisticByPackageTreeCreator<V extends Value<V>> extends SelfAndTotalTreeCreator<PackageName, V> {

	@Override
	protected SelfAndTotalValueTreeCollector<PackageName, V> getChildCollector(ValueIterator<V> it, SelfAndTotalValueTreeNodeImpl<PackageName, V> startNode) throws IOException {
        // Only a root-level tree is built, and the whole tree comes from this one pass.
        assert startNode == null;
        
    	// Cache from package name to its node chain, leaf first, local to this pass.
    	HashMap<UTF8String, ArrayList<SelfAndTotalValueTreeNodeImpl<PackageName, V>>> cache = new HashMap<UTF8String, ArrayList<SelfAndTotalValueTreeNodeImpl<PackageName, V>>>();
        IdentityHashSet seenPackages = new IdentityHashSet();
        MethodFilter methodFilter = it.getMethodFilter();
        MethodFilter inlineFilter = it.getInlineFilter();

        V empty = it.getEmptyValue();
    	final SelfAndTotalValueTreeCollector<PackageName, V> collector = new SelfAndTotalValueTreeCollector<PackageName, V>(empty);
    			
        while (it.next()) {
			StackFrames stack = it.getStack();
			int startIndex = it.getBottomRoot();
			int nrOfFrames = stack.getNrOfFrames();
            V value = it.getValue();

            boolean addedAny = false;
            // An inlined-away sample has no frames, so its value goes to self and total of every
            // node in the placeholder package's chain.
            if (it.isInlinedAwayCalled(startIndex)) {
            	ArrayList<SelfAndTotalValueTreeNodeImpl<PackageName, V>> nodes = getNodes(it.getInlinedAwayPackage(), collector, empty, cache);
            	collector.add(value);
            	for (SelfAndTotalValueTreeNodeImpl<PackageName, V> node : nodes) {
                    node.addSelf(value);
                    node.addTotal(value);
            	}
            	// stack for interval has no frames
            	continue;
            }

            seenPackages.clear();
            int tos = it.getTopOfStackIndex();
            for (int i = startIndex; i < nrOfFrames; i++) {
    			MethodObject method = stack.getMethod(i);
    			if (inlineFilter != null && inlineFilter.matches(method)) {
    				// don't count this package as a call
    				continue;
    			}
    			if (methodFilter == null || methodFilter.matches(method)) {
    	            // The overall value is added at the first counted frame, so a sample with no
    	            // counted frame does not count at all.
    	            if (!addedAny) {
    	            	// only count this value if at least one method called matches the filter condition
                    	collector.add(value);
    	            	addedAny = true;
    	            }
    				
    				PackageName packageName = method.getMethodClass().getPackage();
                	ArrayList<SelfAndTotalValueTreeNodeImpl<PackageName, V>> nodes = getNodes(packageName, collector, empty, cache);
                	boolean isTopOfStack = i >= tos;
                	// Nodes run from the package itself up to the outermost enclosing package; for
                	// a.b they are a.b, then a.b with subpackages, then a with subpackages.
                	for (SelfAndTotalValueTreeNodeImpl<PackageName, V> node : nodes) {
                		if (seenPackages.add(node.getKey())) {
                    		// Package used for the first time in this stack trace
                			node.addTotal(value);
                		} else if (!isTopOfStack) {
                			// Current package already added to stack trace. But the current method
                			// is not the top-of-stack. So the self value will never be set for the current package
                			// and for higher level 'parent' packages. We can stop the iteration.
                			break;
                		}
                		if (isTopOfStack) {
                			// We are at top-of-stack. Set self for the package and its parent packages
                            node.addSelf(value);
                		}
                    }
    			}

            }
        }
        
        return collector;
	}

	/**
	 * Builds the keys as the package itself, the package with its subpackages, and then each
	 * enclosing package with subpackages until getParentPackage returns null. The keys are
	 * reversed so that the outermost comes first, and each node is made the child of the previous
	 * one through getOrAdd. For a.b the keys a.b, a.b-with-subpackages and a-with-subpackages
	 * become a, then a.b with subpackages, then a.b, and the returned list is reversed back to
	 * start with the leaf.
	 */
	public ArrayList<SelfAndTotalValueTreeNodeImpl<PackageName, V>> getNodes(PackageName name, final SelfAndTotalValueTreeCollector<PackageName, V> collector, V emptyValue, HashMap<UTF8String, ArrayList<SelfAndTotalValueTreeNodeImpl<PackageName, V>>> cache) {
    	ArrayList<SelfAndTotalValueTreeNodeImpl<PackageName, V>> nodes = cache.get(name.getName());
    	if (nodes == null) {
        	nodes = new ArrayList<SelfAndTotalValueTreeNodeImpl<PackageName, V>>();

        	ArrayList<PackageName> subPackages = new ArrayList<PackageName>();
        	subPackages.add(name);
        	for (PackageName parentPackage = name; parentPackage != null; parentPackage = parentPackage.getParentPackage()) {
        		subPackages.add(parentPackage.asPackageWithSubPackages());
        	}
        	Collections.reverse(subPackages);

    		SelfAndTotalValueTreeNodeImpl<PackageName, V> parent = null;
        	for (PackageName subPackage : subPackages) {
    			SelfAndTotalValueTreeNodeImpl<PackageName, V> currentNode = new SelfAndTotalValueTreeNodeImpl<PackageName, V>(parent, subPackage, emptyValue, emptyValue, false);
            	currentNode = collector.getOrAdd(currentNode);
    			if (parent != null) {
    				// The parent gains a child, so it must be marked as expandable.
    				parent.setHasChildren();
    			}
    			nodes.add(currentNode);
    			parent = currentNode;
			}
        	Collections.reverse(nodes);
        	// Later frames in the same package reuse this chain without calling getOrAdd again.
        	cache.put(name.getName(), nodes);
    	}
		return nodes;
	}


    @Override
    protected SelfAndTotalValueTreeNodeImpl<PackageName, V>[] convertRoots(final SelfAndTotalValueTreeNodeImpl<PackageName, V>[] roots) {
    	for (SelfAndTotalValueTreeNodeImpl<PackageName, V> root : roots) {
    		convertNode(root);
    	}
    	return roots;
    }

	/**
	 * A node whose only child has the same package name, compared by getName alone, is shown as a
	 * leaf: a.b with subpackages holding only a.b itself becomes a leaf. Any other node with
	 * children has each child checked recursively.
	 */
	private void convertNode(SelfAndTotalValueTreeNodeImpl<PackageName, V> node) {
		if (node.hasChildren()) {
			@SuppressWarnings("unchecked")
			SelfAndTotalValueTreeNodeImpl<PackageName, V>[] children = (SelfAndTotalValueTreeNodeImpl<PackageName, V>[])node.getChildren();
			PackageName name = node.getKey();
			if (children.length == 1 && name.getName().equals(children[0].getKey().getName())) {
				node.setHasNoChildren();
			} else {
				for (SelfAndTotalValueTreeNodeImpl<PackageName, V> child : children) {
					convertNode(child);
				}
			}
		}
	}
}
