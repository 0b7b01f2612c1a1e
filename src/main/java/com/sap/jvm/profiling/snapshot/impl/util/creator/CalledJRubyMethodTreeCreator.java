/*
 * Builds the call tree below a given node from JRuby-translated stack samples and sums each
 * sample's value into the nodes that the sample passes through. For every sample from the
 * iterator, a StackJRubyfier rewrites the stack, and the start node's MethodPath is checked
 * against it. Matching samples are merged into a SelfAndTotalValueTreeCollector through getOrAdd,
 * so equal nodes are shared between samples. getChildCollector expands the frames beyond the path
 * up to a depth limit that shrinks as the tree grows, while getSubNodeCollector adds only the
 * start node's own frame, keyed with its line number.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfAndTotalValueTreeCollector;
import com.sap.jvm.profiling.snapshot.util.MethodPath;
import com.sap.jvm.profiling.snapshot.util.StackJRubyfier;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

public class CalledJRubyMethodTreeCreator<V extends Value<V>> extends SelfAndTotalTreeCreator<MethodLocation, V> {

	/**
	 * Node count above which getChildCollector trims the tree and lowers its depth limit by one.
	 */
	private static final int MAX_NODES = 50*1000;
	/**
	 * Starting number of frames expanded below the start node for each sample.
	 */
	private static final int MAX_DEPTH = 50;

	/**
	 * Child node keys drop the line number, so calls from different lines of one method merge into
	 * one node; a nonzero line number only marks the node as having line-level sub nodes.
	 */
	@Override
	protected SelfAndTotalValueTreeCollector<MethodLocation, V> getChildCollector(final ValueIterator<V> it, final SelfAndTotalValueTreeNodeImpl<MethodLocation, V> startNode) throws IOException {
        int currMaxDepth = MAX_DEPTH; // MAX depth limit for tree expansion
        // Passed to the rubifier below and read after each rubify call for the frame count and the
        // method locations.
        final StackFrames stack = it.getSession().getStackTraceManager().getStackFramesObject(true);
        StackJRubyfier rubyfier = new StackJRubyfier(it.getStack(), stack, it.getSession());

        MethodPath path = new MethodPath(startNode);
        int nrOfFramesToMatch = path.length();

        final SelfAndTotalValueTreeCollector<MethodLocation, V> collector = new SelfAndTotalValueTreeCollector<MethodLocation, V>(it.getEmptyValue());
        while (it.next()) {
			int javaRoot = it.getBottomRoot();
			rubyfier.rubify(javaRoot, false, true);
			// rootOffset is the rubified index at which the start node's path is matched and from
			// which frames are counted.
			int rootOffset = rubyfier.getTopmostJRubyIndexForJavaIndex(javaRoot);
			int nrOfFrames = stack.getNrOfFrames();
            V value = it.getValue();
            // Every sample adds to the collector's overall value, whether or not it matches the
            // path.
            collector.add(value);
            if (!path.matches(stack, rootOffset)) {
            	// current stack does not match path
            	continue;
            }
            SelfAndTotalValueTreeNodeImpl<MethodLocation, V> parent = startNode;
            // Add current stack to tree
            int depth = Math.min(currMaxDepth, nrOfFrames - rootOffset - nrOfFramesToMatch);
            // The frames to expand are those left after the root offset and the path, capped by
            // the limit: 20 frames, rootOffset 2 and a path length of 3 give min(50, 15) = 15
            // nodes, at frame indices 5 to 19.
            for (int j = 0; j < depth; j++) {
            	int frameIndex = j + nrOfFramesToMatch + rootOffset;
            	MethodLocation location = stack.getMethodLocation(frameIndex);
				SelfAndTotalValueTreeNodeImpl<MethodLocation, V> currentNode = new SelfAndTotalValueTreeNodeImpl<MethodLocation, V>(parent, location.getMethodLocationWithoutLineNr(), it.getEmptyValue(), it.getEmptyValue(), false);
            	currentNode = collector.getOrAdd(currentNode);
                // A later frame exists, so the node can be expanded further.
                if (nrOfFrames > frameIndex + 1) {
                	currentNode.setHasChildren();
                }
				if (location.getLineNumber() != 0) {
					currentNode.setHasSubNodes();
				}
                currentNode.addTotal(value);
                // Only the sample's last frame gets the self value.
                if (frameIndex == nrOfFrames - 1) {
                	currentNode.addSelf(value);
                }
                parent = currentNode;
            }
            // Reduce the max depth if there are more than MAX_NODES nodes
			if (currMaxDepth > 1 && collector.getNrOfNodes() > MAX_NODES) {
            	// Once the tree holds more than MAX_NODES nodes, the collector is trimmed to the
            	// current limit and later samples use one level less, never below 1; the
            	// collector's depth includes the path frames, hence the added path length.
            	collector.ensureMaxDepth(currMaxDepth + nrOfFramesToMatch);
            	currMaxDepth--;
            }
        }

        // Stores the final limit, measured from the root in the same way as ensureMaxDepth.
        collector.setMaxDepth(currMaxDepth + nrOfFramesToMatch);
        return collector;
	}

	@Override
	protected SelfAndTotalValueTreeCollector<MethodLocation, V> getSubNodeCollector(final ValueIterator<V> it, final SelfAndTotalValueTreeNodeImpl<MethodLocation, V> startNode) throws IOException {
        final StackFrames stack = it.getSession().getStackTraceManager().getStackFramesObject(true);
        StackJRubyfier rubyfier = new StackJRubyfier(it.getStack(), stack, it.getSession());

        MethodPath path = new MethodPath(startNode);
        int nrOfFramesToMatch = path.length();

        final SelfAndTotalValueTreeCollector<MethodLocation, V> collector = new SelfAndTotalValueTreeCollector<MethodLocation, V>(it.getEmptyValue());
        while (it.next()) {
			int javaRoot = it.getBottomRoot();
			rubyfier.rubify(javaRoot, false, true);
			int rootOffset = rubyfier.getTopmostJRubyIndexForJavaIndex(javaRoot);
			int nrOfFrames = stack.getNrOfFrames();
            V value = it.getValue();
            collector.add(value);
            if (!path.matches(stack, rootOffset)) {
            	// current stack does not match path
            	continue;
            }
            SelfAndTotalValueTreeNodeImpl<MethodLocation, V> parent = startNode;
            // Add current stack to tree
            int depth = 1;
            // The single pass reads the index path length + rootOffset - 1, the last frame of the
            // matched path, which is the start node's own frame; a path length of 3 and a
            // rootOffset of 2 give index 4.
            for (int j = 0; j < depth; j++) {
            	int frameIndex = j + nrOfFramesToMatch + rootOffset - 1;
            	MethodLocation location = stack.getMethodLocation(frameIndex);
				// A frame without a line number yields no sub node.
				if (location.getLineNumber() == 0) {
					continue;
				}
				// Unlike child nodes, this key keeps the line number, so each line of the start
				// node's method becomes its own node.
				SelfAndTotalValueTreeNodeImpl<MethodLocation, V> currentNode = new SelfAndTotalValueTreeNodeImpl<MethodLocation, V>(parent, location, it.getEmptyValue(), it.getEmptyValue(), true);
            	currentNode = collector.getOrAdd(currentNode);
                if (nrOfFrames > frameIndex + 1) {
                	currentNode.setHasChildren();
                }
                currentNode.addTotal(value);
                if (frameIndex == nrOfFrames - 1) {
                	currentNode.addSelf(value);
                }
            }
        }

        // Sub nodes sit at the depth of the path itself.
        collector.setMaxDepth(nrOfFramesToMatch);
        return collector;
	}
}
