package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfAndTotalValueTreeCollector;
import com.sap.jvm.profiling.snapshot.util.MethodPath;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

/**
 * Builds the called-method tree below startNode. Each sample whose frames match the start node's
 * path, read upward from the bottom root, adds its remaining frames as one chain of nodes.
 */
public class CalledMethodTreeCreator<V extends Value<V>> extends SelfAndTotalTreeCreator<MethodLocation, V>{

	/* The max nr of nodes that are created before the depth of the tree is restricted.
	 */
	private static final int MAX_NODES = 50000;
	
	/* The max depth in case that the MAX_NODES is reached 
	 */
	private static final int MAX_DEPTH = 50;	
	
	@Override
	protected SelfAndTotalValueTreeCollector<MethodLocation, V> getChildCollector(ValueIterator<V> it,
			SelfAndTotalValueTreeNodeImpl<MethodLocation, V> startNode) throws IOException {
		// Depth limit per sample. It drops by one each time the node count is above MAX_NODES, but
		// never goes below 1.
		int currMaxDepth = MAX_DEPTH;
		MethodPath path = new MethodPath(startNode);
		int nrOfFramesToMatch = path.length();
		SelfAndTotalValueTreeCollector<MethodLocation, V> collector = new SelfAndTotalValueTreeCollector<>(it.getEmptyValue());
		while (it.next()) {
			StackFrames stack = it.getStack();
			int rootOffset = it.getBottomRoot();
			int nrOfFrames = stack.getNrOfFrames();
			V value = it.getValue();
			
			// Every sample adds to the collector's overall value, whether or not it matches the
			// path.
			collector.add(value);
			if (!path.matches(stack, rootOffset)) {
				continue;
			}
			
			SelfAndTotalValueTreeNodeImpl<MethodLocation, V> parent = startNode;
			// Only frames above the matched path are used, capped by the limit. For example, 10
			// frames, rootOffset 2 and 3 frames to match give frames 5 to 9, so depth is min(50,
			// 5) = 5.
			int depth = Math.min(currMaxDepth, nrOfFrames - rootOffset - nrOfFramesToMatch);
			for (int j = 0; j < depth; j++) {
				int frameIndex = j + nrOfFramesToMatch + rootOffset;
				//The value may not be null, as it is an value from the StackFrames' content
				MethodLocation location = stack.getMethodLocation(frameIndex);
				// The node key drops the line number, so all lines of one method share a node. A
				// nonzero line number only marks that sub nodes exist.
				SelfAndTotalValueTreeNodeImpl<MethodLocation, V> currentNode = new SelfAndTotalValueTreeNodeImpl<>(parent, location.getMethodLocationWithoutLineNr(), it.getEmptyValue(), it.getEmptyValue(), false);
				
				currentNode = collector.getOrAdd(currentNode);
				//If there are more frames, this node has children as well
				if (nrOfFrames > frameIndex+1) {
					currentNode.setHasChildren();
				}
				if (location.getLineNumber() != 0) {
					currentNode.setHasSubNodes();
				}
				
				// Add value to total
				currentNode.addTotal(value);
				// Only the topmost frame of the sample gets the self value.
				if (frameIndex == nrOfFrames - 1) {
					// Add value to self
					currentNode.addSelf(value);
				}
				
				parent = currentNode;
			}

			// Prunes the tree to the limit in force now, then lowers the limit for the samples
			// that follow.
			if ((currMaxDepth > 1) && (collector.getNrOfNodes() > MAX_NODES)) {
				//We have to many nodes, restrict depth
				collector.ensureMaxDepth(currMaxDepth + nrOfFramesToMatch);
				currMaxDepth--;
			}			
		}
		
		// The stored limit counts from the tree root and includes the matched path.
		collector.setMaxDepth(currMaxDepth + nrOfFramesToMatch);
		return collector;
	}

	@Override
	protected SelfAndTotalValueTreeCollector<MethodLocation, V> getSubNodeCollector(ValueIterator<V> it,
			SelfAndTotalValueTreeNodeImpl<MethodLocation, V> startNode) throws IOException {
		MethodPath path = new MethodPath(startNode);
		int nrOfFramesToMatch = path.length();
		SelfAndTotalValueTreeCollector<MethodLocation, V> collector = new SelfAndTotalValueTreeCollector<>(it.getEmptyValue());
		while (it.next()) {
			StackFrames stack = it.getStack();
			int rootOffset = it.getBottomRoot();
			int nrOfFrames = stack.getNrOfFrames();
			V value = it.getValue();
			
			collector.add(value);
			if (!path.matches(stack, rootOffset)) {
				continue;
			}
			
			SelfAndTotalValueTreeNodeImpl<MethodLocation, V> parent = startNode;
			// This is the last frame of the matched path. For example, rootOffset 2 and 3 frames
			// to match give frame 4.
			int frameIndex = nrOfFramesToMatch + rootOffset - 1;	
			//The value may not be null, as it is an value from the StackFrames' content
			MethodLocation location = stack.getMethodLocation(frameIndex);
			// A line number of 0 gives no line-level node, so the sample adds nothing here.
			if (location.getLineNumber() == 0) {
				// No sub nodes
				continue;
			}
			// This key keeps the line number, so each line of the method gets its own sub node.
			SelfAndTotalValueTreeNodeImpl<MethodLocation, V> currentNode = new SelfAndTotalValueTreeNodeImpl<>(parent, location, it.getEmptyValue(), it.getEmptyValue(), true);
			
			currentNode = collector.getOrAdd(currentNode);
			//If there are more frames, this node has children as well
			if (nrOfFrames > frameIndex+1) {
				currentNode.setHasChildren();
			}
			
			// Add value to total
			currentNode.addTotal(value);
			if (frameIndex == nrOfFrames - 1) {
				// Add value to self
				currentNode.addSelf(value);
			}
		}
		
		collector.setMaxDepth(nrOfFramesToMatch);
		return collector;
	}
}
