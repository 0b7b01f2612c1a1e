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
 * Builds the calling-method tree below startNode. Samples whose frames match the path, read
 * downward from the higher top root, add the frames below it, toward index 0, as one chain.
 */
public class CallingMethodTreeCreator<V extends Value<V>> extends SelfAndTotalTreeCreator<MethodLocation, V>{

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
		SelfAndTotalValueTreeCollector<MethodLocation, V> collector = new SelfAndTotalValueTreeCollector<MethodLocation, V>(it.getEmptyValue());
		while(it.next()) {
			StackFrames stack = it.getStack();
			int selfRootOffset = it.getTopSelfRoot();
			int nonSelfRootOffset = it.getTopNonSelfRoot();
			int rootOffset = Math.max(selfRootOffset, nonSelfRootOffset);
			V value = it.getValue();

			// Every sample adds to the overall value, whether or not it matches the path.
			collector.add(value);
			if (!path.matchesReverse(stack, rootOffset)) {
				continue;
			}

			SelfAndTotalValueTreeNodeImpl<MethodLocation, V> parent = startNode;
			// For example, rootOffset 9 and 2 frames to match give start 7. That leaves 8 frames
			// (7 to 0), so end is 7 - min(50, 8) = -1, which is exclusive.
			int start = rootOffset - nrOfFramesToMatch;
			int end = start - Math.min(currMaxDepth, 1+rootOffset - nrOfFramesToMatch);
			for (int j = start; j > end; j--) {
				MethodLocation location = stack.getMethodLocation(j);
				SelfAndTotalValueTreeNodeImpl<MethodLocation, V> currentNode = new SelfAndTotalValueTreeNodeImpl<MethodLocation, V>(parent, location.getMethodLocationWithoutLineNr(), it.getEmptyValue(), it.getEmptyValue(), false);

				currentNode = collector.getOrAdd(currentNode);
				//If there are more frames, this node has children as well
				if (j > 0) {
					currentNode.setHasChildren();
				}
				if (location.getLineNumber() != 0) {
					currentNode.setHasSubNodes();
				}

				// Add value to total
				currentNode.addTotal(value);
				// When the higher root is the self root, every node of this chain gets self, not
				// only the first.
				if (rootOffset == selfRootOffset) {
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

		collector.setMaxDepth(currMaxDepth + nrOfFramesToMatch);
		return collector;
	}

	@Override
	protected SelfAndTotalValueTreeCollector<MethodLocation, V> getSubNodeCollector(ValueIterator<V> it,
			SelfAndTotalValueTreeNodeImpl<MethodLocation, V> startNode) throws IOException {
		MethodPath path = new MethodPath(startNode);
		int nrOfFramesToMatch = path.length();
		SelfAndTotalValueTreeCollector<MethodLocation, V> collector = new SelfAndTotalValueTreeCollector<MethodLocation, V>(it.getEmptyValue());
		while(it.next()) {
			StackFrames stack = it.getStack();
			int selfRootOffset = it.getTopSelfRoot();
			int nonSelfRootOffset = it.getTopNonSelfRoot();
			int rootOffset = Math.max(selfRootOffset, nonSelfRootOffset);
			V value = it.getValue();

			collector.add(value);
			if (!path.matchesReverse(stack, rootOffset)) {
				continue;
			}

			SelfAndTotalValueTreeNodeImpl<MethodLocation, V> parent = startNode;
			// This is the last matched frame. For example, rootOffset 9 and 2 frames to match give
			// frame 8.
			int frameIndex = rootOffset - nrOfFramesToMatch + 1;
			//The value may not be null, as it is an value from the StackFrames' content
			MethodLocation location = stack.getMethodLocation(frameIndex);
			// A line number of 0 gives no line-level node.
			if (location.getLineNumber() == 0) {
				// No sub nodes
				continue;
			}
			// The key keeps the line number, so each line gets its own sub node.
			SelfAndTotalValueTreeNodeImpl<MethodLocation, V> currentNode = new SelfAndTotalValueTreeNodeImpl<MethodLocation, V>(parent, location, it.getEmptyValue(), it.getEmptyValue(), true);

			currentNode = collector.getOrAdd(currentNode);
			//If there are more frames, this node has children as well
			if (frameIndex > 0) {
				currentNode.setHasChildren();
			}

			// Add value to total
			currentNode.addTotal(value);
			// Self is added only when the higher top root is the self root.
			if (rootOffset == selfRootOffset) {
				// Add value to self
				currentNode.addSelf(value);
			}
		}

		collector.setMaxDepth(nrOfFramesToMatch);
		return collector;
	}

}
