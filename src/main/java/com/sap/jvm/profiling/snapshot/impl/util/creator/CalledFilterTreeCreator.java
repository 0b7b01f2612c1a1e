/*
 * Builds a call tree of filter entities. For each sample the supplied combiner splits the stack,
 * from the bottom root upward, into runs of frames, and each run becomes a node under the node of
 * the previous run. Every node on that path gets the sample value as total. The node whose run
 * ends at the top frame also gets it as self, and the other nodes are marked as having children.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.impl.framecombiner.CalledFrameCombiner;
import com.sap.jvm.profiling.snapshot.impl.framecombiner.CombinedFrames;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collections.SelfAndTotalValueTreeNodeImpl;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfAndTotalValueTreeCollector;
import com.sap.jvm.profiling.snapshot.util.Value;

import java.io.IOException;

public class CalledFilterTreeCreator<V extends Value<V>> extends
		SelfAndTotalTreeCreator<FilterEntity, V> {

	private final CalledFrameCombiner<FilterEntity> combiner;

	public CalledFilterTreeCreator(final CalledFrameCombiner<FilterEntity> combiner) {
		this.combiner = combiner;
	}

	@Override
	protected SelfAndTotalValueTreeCollector<FilterEntity, V> getChildCollector(
			final ValueIterator<V> it,
			final SelfAndTotalValueTreeNodeImpl<FilterEntity, V> startNode) throws IOException {
		final SelfAndTotalValueTreeCollector<FilterEntity, V> collector =
				new SelfAndTotalValueTreeCollector<FilterEntity, V>(it.getEmptyValue());
		while(it.next()) {
			final StackFrames stack = it.getStack();
			int bottom = it.getBottomRoot();
			final int nrOfFrames = stack.getNrOfFrames();
			final V value = it.getValue();
			SelfAndTotalValueTreeNodeImpl<FilterEntity, V> parent = null;
			while(bottom < nrOfFrames) { 
				final CombinedFrames<FilterEntity> frames =
					combiner.getCombinedFrames(stack, bottom, nrOfFrames);
				if(frames == null) {
					break;
				}
				bottom = frames.getEndFrame();
				SelfAndTotalValueTreeNodeImpl<FilterEntity, V> currentNode =
					new SelfAndTotalValueTreeNodeImpl<FilterEntity, V>
						(parent, frames.getEntity(), it.getEmptyValue(), it.getEmptyValue(), false);
				// Later steps use the node returned here, not the fresh one, both for adding
				// values and as the parent of the next run.
				currentNode = collector.getOrAdd(currentNode);
				currentNode.addTotal(value);
				if(bottom == nrOfFrames) {
					currentNode.addSelf(value);
				} else {
					currentNode.setHasChildren();
				}
				parent = currentNode;
			}
			// Here the grand total grows for every sample, even for one whose stack yielded no
			// run.
			collector.add(value);
		}
		return collector;
	}

}
