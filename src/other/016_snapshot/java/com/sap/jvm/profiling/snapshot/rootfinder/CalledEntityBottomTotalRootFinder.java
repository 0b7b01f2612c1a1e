/*
 * For each combined entity, pushes the bottom of every successive match from the lowest input
 * index upward. Each search resumes where the previous match ends, so matches at 2..5 and 7..10
 * push 2 and then 7.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.framecombiner.CombinedEntity;
import com.sap.jvm.profiling.snapshot.framecombiner.CombinedEntityMatcher;
import com.sap.jvm.profiling.util.IntArrayList;

public class CalledEntityBottomTotalRootFinder implements CalledRootFinder {
	private final CombinedEntityMatcher[] entities;

	public CalledEntityBottomTotalRootFinder(CombinedEntity[] entities) {
		this.entities = new CombinedEntityMatcher[entities.length];
		for (int i=0; i<entities.length; i++) {
			this.entities[i] = entities[i].createMatcher();
		}
	}

	public void getCalledRoots(StackFrames stack, IntArrayList in, IntArrayList out) {
		// TODO: use higher offset
		int bottom = in.getMinValue();
		int top = stack.getNrOfFrames();
		for (int i=0; i<entities.length; i++) {
			int start = entities[i].getBottomMostBottom(stack, true, bottom, top);
			int startTop;
			while (start >= 0) {
				// Pushed before the match's extent is known, so a match need not reach the top of
				// the stack to count.
				out.push(start);
				startTop = entities[i].getTopForBottom(stack, start, top);
				start = entities[i].getBottomMostBottom(stack, true, startTop, top);
			}
		}
	}
}
