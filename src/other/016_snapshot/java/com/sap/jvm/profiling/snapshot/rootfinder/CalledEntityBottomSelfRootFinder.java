/*
 * For each combined entity, walks its successive matches up the stack from the lowest input index.
 * It reports the bottom of the last match only if that match reaches the top of the stack.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.framecombiner.CombinedEntity;
import com.sap.jvm.profiling.snapshot.framecombiner.CombinedEntityMatcher;
import com.sap.jvm.profiling.util.IntArrayList;

public class CalledEntityBottomSelfRootFinder implements CalledRootFinder {
	private final CombinedEntityMatcher[] entities;

	public CalledEntityBottomSelfRootFinder(CombinedEntity[] entities) {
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
			int startTop = -1;
			int lastStart = -1;
			// Each search resumes at the top of the previous match, so matches never overlap.
			while (start >= 0) {
				lastStart = start;
				startTop = entities[i].getTopForBottom(stack, start, top);
				start = entities[i].getBottomMostBottom(stack, true, startTop, top);
			}
			// startTop stays -1 when nothing matched, so no root is pushed; matches at 2..5 and
			// 7..10 with top 10 push 7.
			if (startTop == top) {
				out.push(lastStart);
			}
		}
	}
}
