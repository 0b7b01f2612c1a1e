package com.sap.jvm.profiling.snapshot.framecombiner;

import com.sap.jvm.profiling.core.type.MethodLocationManager;
import com.sap.jvm.profiling.core.type.MethodObject;
import com.sap.jvm.profiling.core.type.StackFrames;
import com.sap.jvm.profiling.snapshot.filter.MethodFilter;

/**
 * Keeps a 2-bit tag for each method location index: 0 for no match, 1 for the own filter, 2 for
 * only the combined filter.
 */
public class FilterEntityMatcher implements CombinedEntityMatcher {
  
  private static final int MATCHES_FILTER = 1;
  private static final int MATCHES_ONLY_ANY = 2;
  
  private final int[] cache;
  private final boolean isOther;

  public FilterEntityMatcher(MethodFilter filter, MethodFilter anyFilter) {
    this.isOther = (filter == null);
    MethodLocationManager manager = anyFilter.getSession().getMethodLocationManager();
    int maxLocationIndex = manager.getMaxLocationIndex();
    // Sixteen 2-bit tags fit in one int. Example: max index 40 gives (40 + 16) / 16 = 3 entries,
    // covering indices 0 to 47.
    int cacheSize = (maxLocationIndex + 0x10) / 0x10;
    cache = new int[cacheSize];
    // Index 0 is never visited, so its tag stays 0.
    for (int i = 1; i <= maxLocationIndex; ++i) {
      MethodObject method = manager.getLocation(i).getMethod();
      if (anyFilter.matches(method)) {
        int tag = MATCHES_ONLY_ANY;
        if (filter != null && filter.matches(method)) {
          tag = MATCHES_FILTER;
        }
        // Example: index 37 goes to entry 37 >> 4 = 2, at bit shift (37 & 0xF) * 2 = 10.
        int cacheIndex = i >> 4;
        int shift = (i & 0xF) << 1;
        cache[cacheIndex] |= tag << shift;
      }
    }
  }

  public int getBottomMostBottom(StackFrames stack, boolean allowInterleaved, int bottom, int top) {
    assert bottom <= top;
    if (bottom == top) return -1;
    // The catch-all entity ignores allowInterleaved. It matches at bottom only if no frame in the
    // range matches any entity's filter.
    if (isOther) {
      for (int i = bottom; i < top; ++i) {
        int locationIndex = stack.getMethodLocationIndex(i);
        int cacheIndex = locationIndex >> 4;   // division by 16 to determine the cache entry
        int shift = (locationIndex & 0xF) << 1;  // multiplication by 2; & 0xF to determine the cache entry's parts (16 parts)
        int tag = (cache[cacheIndex] >>> shift) & 0x3;  // & 0x3 to get the 2 bits of the relevant cache part
        if (tag == MATCHES_ONLY_ANY) return -1;
      }
      return bottom;
    }
    for (int i = bottom; i < top; ++i) {
      int locationIndex = stack.getMethodLocationIndex(i);
      int cacheIndex = locationIndex >> 4;   // division by 16 to determine the cache entry
      int shift = (locationIndex & 0xF) << 1;  // multiplication by 2; & 0xF to determine the cache entry's parts (16 parts)
      int tag = (cache[cacheIndex] >>> shift) & 0x3;  // & 0x3 to get the 2 bits of the relevant cache part
      if (tag == MATCHES_FILTER) return i;
      if (!allowInterleaved && tag == MATCHES_ONLY_ANY) return -1;
    }
    return -1;
  }

  public int getTopMostBottom(StackFrames stack, boolean allowInterleaved, int bottom, int top) {
    assert bottom <= top;
    if (bottom == top) return -1;
    // The catch-all entity returns only bottom or -1, so the top-most and bottom-most results
    // coincide.
    if (isOther) return getBottomMostBottom(stack, allowInterleaved, bottom, top);
    for (int i = top - 1; i >= bottom; --i) {
      int locationIndex = stack.getMethodLocationIndex(i);
      int cacheIndex = locationIndex >> 4;   // division by 16 to determine the cache entry
      int shift = (locationIndex & 0xF) << 1;  // multiplication by 2; & 0xF to determine the cache entry's parts (16 parts)
      int tag = (cache[cacheIndex] >>> shift) & 0x3;  // & 0x3 to get the 2 bits of the relevant cache part
      if (tag == MATCHES_FILTER) return i;
      if (!allowInterleaved && tag == MATCHES_ONLY_ANY) return -1;
    }
    return -1;
  }

  public int getTopForBottom(StackFrames stack, int bottom, int top) {
    // The range must not be empty. The frame at bottom itself is not tested.
    assert bottom < top;
    if (isOther) return top;
    for (int i = bottom + 1; i < top; ++i) {
      int locationIndex = stack.getMethodLocationIndex(i);
      int cacheIndex = locationIndex >> 4;   // division by 16 to determine the cache entry
      int shift = (locationIndex & 0xF) << 1;  // multiplication by 2; & 0xF to determine the cache entry's parts (16 parts)
      int tag = (cache[cacheIndex] >>> shift) & 0x3;  // & 0x3 to get the 2 bits of the relevant cache part
      // The subsection ends at the first frame that matches only other entities' filters. Frames
      // matching no filter, or the own filter, stay inside.
      if (tag == MATCHES_ONLY_ANY) return i;
    }
    return top;
  }

}
