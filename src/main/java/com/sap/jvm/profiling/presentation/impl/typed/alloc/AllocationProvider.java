package com.sap.jvm.profiling.presentation.impl.typed.alloc;

/**
 * A generic interface for all allocation providers e.g. to expose the number
 * of total allocated bytes/objects in the appropriate snapshot.
 * 
 *
 */
public interface AllocationProvider
{
  /**
   * Total bytes and objects of the snapshot the provider reads.
   */
  public long getSnapshotBytes();
  
  public long getSnapshotObjects();
}
