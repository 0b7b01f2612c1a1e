/*
 * For each path of combined entities, starts at the bottom-most match of the first entity and
 * requires each later entity to begin exactly where the previous one ends. It reports where the
 * last entity starts only when that entity reaches the top of the stack. Matchers are built once
 * in the constructor, and each path needs at least one entity because path[0] is always read.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.framecombiner.CombinedEntity;
import com.sap.jvm.profiling.snapshot.framecombiner.CombinedEntityMatcher;
import com.sap.jvm.profiling.util.IntArrayList;

public final class CalledCombinedFramePathsSelfRootFinder extends SimpleCalledRootFinderAdapter {
	private final CombinedEntityMatcher[][] paths;
	
	public CalledCombinedFramePathsSelfRootFinder(CombinedEntity[][] paths) {
		this.paths = new CombinedEntityMatcher[paths.length][];
		for (int i = 0; i < paths.length; i++) {
			this.paths[i] = new CombinedEntityMatcher[paths[i].length];
			for (int j = 0; j < paths[i].length; j++) {
				this.paths[i][j] = paths[i][j].createMatcher();
			}
		}
	}
	
	@Override
	protected void addRoots(StackFrames stack, int bottom, int top, IntArrayList rootList) {
		for (int i = 0; i < paths.length; i++) {
			CombinedEntityMatcher[] path = this.paths[i];
			int start = path[0].getBottomMostBottom(stack, false, bottom, top);
			if (start != -1) {
				boolean foundPath = true;
				for (int j = 0; j < path.length-1; j++) {
					int end = path[j].getTopForBottom(stack, start, top);
					assert end <= top;
					// An entity that already reaches the top leaves no frames for the entities
					// after it, so the path fails.
					if (end == top) {
						foundPath = false;
						break;
					}
					if (path[j+1].getBottomMostBottom(stack, false, end, top) != end) {
						foundPath = false;
						break;
					}
					start = end;
				}
				if (foundPath) {
					// For path [A, B] with top 6, A at 1..3 and B at 3..6 push 3; if B ends at 5,
					// nothing is pushed.
					if (path[path.length-1].getTopForBottom(stack, start, top) == top) {
						rootList.push(start);
					}
				}
			}
		}
	}
}
