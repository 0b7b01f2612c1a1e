/*
 * Builds a self-and-total statistic of filter entities. The supplied combiner cuts each sample's
 * stack, from its bottom root upward, into consecutive runs of frames, and each run maps to one
 * entity. Runs are consumed in order until the combiner returns null or a run reaches the last
 * frame, and only that last run adds self value.
 */
package com.sap.jvm.profiling.snapshot.impl.util.creator;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.framecombiner.FilterEntity;
import com.sap.jvm.profiling.snapshot.impl.framecombiner.CalledFrameCombiner;
import com.sap.jvm.profiling.snapshot.impl.framecombiner.CombinedFrames;
import com.sap.jvm.profiling.snapshot.impl.resource.ValueIterator;
import com.sap.jvm.profiling.snapshot.impl.util.collector.SelfAndTotalValueStatisticCollector;
import com.sap.jvm.profiling.snapshot.util.Value;
import com.sap.jvm.profiling.util.IdentityHashSet;

import java.io.IOException;

public class CalledFilterStatisticCreator<V extends Value<V>> extends
		SelfAndTotalStatisticCreator<FilterEntity, V> {

	private final CalledFrameCombiner<FilterEntity> combiner;
	
	public CalledFilterStatisticCreator(
			final CalledFrameCombiner<FilterEntity> combiner) {
		this.combiner = combiner;
	}
	
	@Override
	protected SelfAndTotalValueStatisticCollector<FilterEntity, V> getCollector(
		ValueIterator<V> it) throws IOException {
		final SelfAndTotalValueStatisticCollector<FilterEntity, V> collector =
			new SelfAndTotalValueStatisticCollector<FilterEntity, V>(it.getEmptyValue());
		final IdentityHashSet seenEntities = new IdentityHashSet();
		while(it.next()) {
			final StackFrames stack = it.getStack();
			final int nrOfFrames = stack.getNrOfFrames();
			int bottom = it.getBottomRoot();
			final V value = it.getValue();
			// The set is reset for each sample, so an entity that occurs in several runs of one
			// stack counts once in its total; for example, runs A, B, A ending at the top give one
			// total to A, one total to B and one self to A.
			seenEntities.clear();
			boolean addedAny = false; 
			while (bottom < nrOfFrames) {
				final CombinedFrames<FilterEntity> frames =
					combiner.getCombinedFrames(stack, bottom, nrOfFrames);
				if(frames == null) {
					break;
				}
				bottom = frames.getEndFrame();
				addedAny = true;
				final FilterEntity entity = frames.getEntity();
				if(bottom != nrOfFrames) {
					if(!seenEntities.add(entity)) {
						continue;
					}
					collector.addTotal(entity, value);
				} else {
					collector.addSelf(entity, value);
					if(seenEntities.add(entity)) {
						collector.addTotal(entity, value);
					}
					break;
				}
			}
			// The grand total grows only for samples where the combiner produced at least one run.
			if(addedAny) {
				collector.add(value);
			}
		}
		return collector;
	}

}
