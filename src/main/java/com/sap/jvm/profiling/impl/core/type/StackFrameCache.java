package com.sap.jvm.profiling.impl.core.type;

import com.sap.jvm.profiling.core.type.MethodLocation;

import java.util.concurrent.atomic.AtomicReferenceArray;

/**
 * A cache that stores MethodLocations for stack indices, together with a hit count per stack index.
 */
public class StackFrameCache {

  /** The concurrent stack index cache */
  public final AtomicReferenceArray<MethodLocation[]> locations;
  
  /** 
   * Hit counts for the particular indices in the locations array. Access to hit counts is not synchronized.
   */
  public final byte[] hitCounts;
  
  /** 
   * Hit count threshold for including a stack index in the locations array
   */
  public byte hitCountToInclude;
  
  public final StackTraceManagerImpl manager;
  
  /** Number of cache slots left in this cache */
  public int slotsLeft;
  
  /**
   * The maximum number of cache slots.
   */
  public final int maxSlots;
  
  /**
   * Both arrays are indexed by stack index, from 0 to the manager's maximum stack index inclusive.
   */
  public StackFrameCache(StackTraceManagerImpl manager) {
    this.manager = manager;
    
    /* 
     * We base our array size on the maximum stack trace index size. That number gives us the highest stack index 
     * possible in a stack trace tree.
     */
    locations = new AtomicReferenceArray<MethodLocation[]>(manager.getMaxStackIndex()+1);
    // hitCounts runs parallel to locations, with one counter per stack index.
    hitCounts = new byte[locations.length()];
    
    // We enable a positive hit count of 4 by default
    hitCountToInclude = 4;
    
    // At least 4 million slots, or one per possible stack index if that is more
    maxSlots = Math.max(4000000, (locations.length()));
    
    // The cache starts with all slots free. For example, a max stack index of 9,999,999 gives
    // 10,000,000 slots.
    slotsLeft = maxSlots;
  }
}
