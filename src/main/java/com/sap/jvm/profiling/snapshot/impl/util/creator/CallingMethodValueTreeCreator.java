/*
 * Builds the nodes below a node of a calling-method tree from an iterator over samples.
 * getChildCollector adds one node per frame below the start node's path, keyed by method without
 * line number, while getSubNodeCollector splits the start node's own frame by line number. Both
 * methods add every sample's value to the overall total before checking the path match. Both also
 * record a maximum depth on the collector.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.core.type.MethodLocation;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.ValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.ValueTreeCollector;
import com.sap.jvm.profiling.snapshot.util.MethodPath;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

public class CallingMethodValueTreeCreator<V extends Value<V>> extends ValueTreeCreator<MethodLocation, V>
{
	private static final int MAX_NODES = 50000;
	private static final int MAX_DEPTH = 50;

	@Override
	protected ValueTreeCollector<MethodLocation, V> getChildCollector(
			ValueIterator<V> it, ValueTreeNodeImpl<MethodLocation, V> startNode)
			throws IOException 
	{
		// Depth limit for new caller levels. After each sample that leaves more than MAX_NODES
		// nodes it drops by one, but it never goes below 1.
		int currMaxDepth = MAX_DEPTH;
		MethodPath path = new MethodPath(startNode);
		int nrOfFramesToMatch = path.length();
		ValueTreeCollector<MethodLocation, V> collector = new ValueTreeCollector<MethodLocation, V>(it.getEmptyValue());
		while (it.next()) 
		{
			StackFrames stack = it.getStack();
			int selfRootOffset = it.getTopSelfRoot();
			int nonSelfRootOffset = it.getTopNonSelfRoot();
			int rootOffset = Math.max(selfRootOffset, nonSelfRootOffset);
			V value = it.getValue();
			collector.add(value);
			if(!path.matchesReverse(stack, rootOffset))
			{
				continue;
			}
			ValueTreeNodeImpl<MethodLocation, V> parent = startNode;
			int start = rootOffset - nrOfFramesToMatch;
			// The loop takes at most currMaxDepth frames and never goes below index 0. With
			// rootOffset 10 and a path of 3, start is 7: a limit of 50 gives end -1 and visits
			// frames 7 down to 0, while a limit of 5 gives end 2 and visits 7 down to 3.
			int end = start - Math.min(currMaxDepth, 1 + rootOffset - nrOfFramesToMatch);
			for(int j=start;j>end;j--)
			{
				MethodLocation location = stack.getMethodLocation(j);
				ValueTreeNodeImpl<MethodLocation, V> currentNode = new ValueTreeNodeImpl<MethodLocation, V>
				(parent, location.getMethodLocationWithoutLineNr(), it.getEmptyValue(), false);
				// The node returned by getOrAdd replaces the new one, and only that returned node
				// gets the flags and the value.
				currentNode = collector.getOrAdd(currentNode);
				if(j>0)
				{
					currentNode.setHasChildren();
				}
				// A nonzero line number marks the node as one that getSubNodeCollector can split
				// by line.
				if(location.getLineNumber()!=0)
				{
					currentNode.setHasSubNodes();
				}
				currentNode.addValue(value);
				parent = currentNode;
			}
			// The collector is asked to keep the current depth, and the lower limit applies only
			// to the samples that follow.
			if(currMaxDepth>1 && collector.getNrOfNodes()>MAX_NODES)
			{
				collector.ensureMaxDepth(currMaxDepth+nrOfFramesToMatch);
				currMaxDepth--;
			}
		}
		collector.setMaxDepth(currMaxDepth + nrOfFramesToMatch);
		return collector;
	}
	
	@Override
	protected ValueTreeCollector<MethodLocation, V> getSubNodeCollector(
			ValueIterator<V> it, ValueTreeNodeImpl<MethodLocation, V> startNode)
			throws IOException
	{
		MethodPath path = new MethodPath(startNode);
		int nrOfFramesToMatch = path.length();
		ValueTreeCollector<MethodLocation, V> collector = new ValueTreeCollector<MethodLocation, V>(it.getEmptyValue());
		while (it.next())
		{
			StackFrames stack = it.getStack();
			int selfRootOffset = it.getTopSelfRoot();
			int nonSelfRootOffset = it.getTopNonSelfRoot();
			int rootOffset = Math.max(selfRootOffset, nonSelfRootOffset);
			V value = it.getValue();
			collector.add(value);
			if(!path.matchesReverse(stack, rootOffset))
			{
				continue;
			}
			ValueTreeNodeImpl<MethodLocation, V> parent = startNode;
			// This is one frame above the first frame that getChildCollector turns into a node,
			// and its line number is kept, so each distinct line becomes its own sub node.
			int frameIndex = rootOffset-nrOfFramesToMatch+1;
			MethodLocation location = stack.getMethodLocation(frameIndex);
			// A frame without a line number adds no sub node, but its value is already in the
			// overall total.
			if(location.getLineNumber() == 0) continue;
			ValueTreeNodeImpl<MethodLocation, V> currentNode = new ValueTreeNodeImpl<MethodLocation, V>(parent, location, it.getEmptyValue(), true);
			currentNode = collector.getOrAdd(currentNode);
			if(frameIndex > 0)
			{
				currentNode.setHasChildren();	
			}
			currentNode.addValue(value);
		}
		collector.setMaxDepth(nrOfFramesToMatch);
		return collector;
	}
}
