/*
 * Chains the entities of each combined-entity path end to end, starting from the bottom-most match
 * of the first entity. It pushes where the last entity starts whether or not that entity reaches
 * the top of the stack. A one-entity path skips the loop and pushes its first match.
 */
package com.sap.jvm.profiling.snapshot.rootfinder;

import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.framecombiner.CombinedEntity;
import com.sap.jvm.profiling.snapshot.framecombiner.CombinedEntityMatcher;
import com.sap.jvm.profiling.util.IntArrayList;

public final class CalledCombinedFramePathsTotalRootFinder extends SimpleCalledRootFinderAdapter {
	private final CombinedEntityMatcher[][] paths;
	
	public CalledCombinedFramePathsTotalRootFinder(CombinedEntity[][] paths) {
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
					if (end == top) {
						foundPath = false;
						break;
					}
					// The next entity must begin exactly at this end index, and a match further up
					// does not count.
					if (path[j+1].getBottomMostBottom(stack, false, end, top) != end) {
						foundPath = false;
						break;
					}
					start = end;
				}
				if (foundPath) {
					// For path [A, B] with top 6, A at 1..3 and B at 3..5 still push 3 here.
					rootList.push(start);
				}
			}
		}
	}
}
