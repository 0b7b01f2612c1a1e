/*
 * Decides which stack frames belong to one filter group. The constructor tags every method
 * location once in a packed 2-bit cache. The lookup methods then scan a frame range [bottom, top)
 * and read only that cache. The "other" group claims a range only when no frame in it matches any
 * filter. A filter group finds frames matching its own filter and stops at frames that match only
 * another filter.
 */
package com.sap.jvm.profiling.snapshot.framecombiner;

import com.sap.jvm.profiling.core.type.MethodLocationManager;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

/**
 * Implementation of the matching for a {@link FilterEntity}.
 */
public class FilterEntityMatcher implements CombinedEntityMatcher {
	/**
	 * Tags use two bits per location; 0 means the location matches no filter.
	 */
	private static final int MATCHES_FILTER = 1;
	private static final int MATCHES_ONLY_ANY = 2;
	
	private final int[] cache;
	private final boolean isOther;
	
	public FilterEntityMatcher(MethodFilter filter, MethodFilter anyFilter) {
		isOther = filter == null;
		
		MethodLocationManager manager =
			anyFilter.getSession().getMethodLocationManager();
		int maxLocationIndex = manager.getMaxLocationIndex();
		// Each int holds 16 two-bit tags. For example, maxLocationIndex 40 gives (40+16)/16 = 3
		// ints, which cover indices 0 through 47.
		int cacheSize = (maxLocationIndex + 16) / 16;
		cache = new int[cacheSize];
		
		// Location index 0 is never tagged, so it reads as matching nothing.
		for (int i = 1; i <= maxLocationIndex; ++i) {
			MethodObject method = manager.getLocation(i).getMethod();
			if (anyFilter.matches(method)) {
				int tag = MATCHES_ONLY_ANY;
				if (filter != null && filter.matches(method)) {
					tag = MATCHES_FILTER;
				}
				
				// Index 17, for example, goes to cache[1] at bit shift 2.
				int cacheIndex = i >> 4;
				int shift = (i & 15) << 1;
				
				cache[cacheIndex] |= (tag << shift);
			}
		}
	}

	public int getBottomMostBottom(StackFrames stack, boolean allowInterleaved,
			int bottom, int top) {
		assert bottom <= top;
		
		if (bottom == top) {
			return -1;
		} else if (isOther) {
			// For "other" the filter is null, so a tag is only 0 or MATCHES_ONLY_ANY. The range is
			// claimed from bottom only if no frame matches any filter.
			for (int i = bottom; i < top; ++i) {
				int locationIndex = stack.getMethodLocationIndex(i);
				int cacheIndex = locationIndex >> 4;
				int shift = (locationIndex & 15) << 1;
				
				int tag = (cache[cacheIndex] >>> shift) & 0x3;
				if (tag == MATCHES_ONLY_ANY) {
					return -1;
				}
			}
			
			return bottom;
		} else {
			// Returns the lowest frame that matches this filter. Without interleaving, a frame
			// matching only another filter that comes before it ends the search with -1.
			for (int i = bottom; i < top; ++i) {
				int locationIndex = stack.getMethodLocationIndex(i);
				int cacheIndex = locationIndex >> 4;
				int shift = (locationIndex & 15) << 1;
				
				int tag = (cache[cacheIndex] >>> shift) & 0x3;
				if (tag == MATCHES_FILTER) {
					return i;
				} else if (! allowInterleaved && tag == MATCHES_ONLY_ANY) {
					return -1;
				}
			}
			
			return -1;
		}
	}

	public int getTopMostBottom(StackFrames stack, boolean allowInterleaved,
			int bottom, int top) {
		assert bottom <= top;
		
		if (bottom == top) {
			return -1;
		} else if (isOther) {
			return getBottomMostBottom(stack, allowInterleaved, bottom, top);
		} else {
			// Does the same scan from top-1 downward, returning the highest matching frame.
			for (int i = top - 1; i >= bottom; --i) {
				int locationIndex = stack.getMethodLocationIndex(i);
				int cacheIndex = locationIndex >> 4;
				int shift = (locationIndex & 15) << 1;
				
				int tag = (cache[cacheIndex] >>> shift) & 0x3;
				if (tag == MATCHES_FILTER) {
					return i;
				} else if (! allowInterleaved && tag == MATCHES_ONLY_ANY) {
					return -1;
				}
			}
			
			return -1;
		}
	}

	/**
	 * Extends a match upward from bottom+1 until the first frame that matches only another filter.
	 * Frames that match this filter or no filter stay inside it. "other" always takes the range up
	 * to top.
	 */
	public int getTopForBottom(StackFrames stack, int bottom, int top) {
		assert bottom < top;
		
		if (isOther) {
			return top;
		} else {
			for (int i = bottom + 1; i < top; ++i) {
				int locationIndex = stack.getMethodLocationIndex(i);
				int cacheIndex = locationIndex >> 4;
				int shift = (locationIndex & 15) << 1;
				
				int tag = (cache[cacheIndex] >>> shift) & 0x3;
				if (tag == MATCHES_ONLY_ANY) {
					return i;
				}
			}
			return top;
		}
	}
}
