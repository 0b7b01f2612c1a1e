package com.sap.jvm.profiling.snapshot.alloc;

import com.sap.jvm.profiling.snapshot.resource.SnapshotResource;

/**
 * Mapping from a class name and a stack trace to a <code>BytesAndObjects</code>. 
 */
public interface ClassAndStackStatistic extends SnapshotResource {
  /**
   * retrieve iterators to walk through this statistic. this method provides the possibility 
   * to retrieve several iterators which are disjoint to one another, so they 
   * can be walked through concurrently.   
   * 
   * @param nrOfNeededIterators the number of disjoint iterators which are needed by the client
   * @return array of iterators
   */
  public ClassAndStackIterator[] getIterators(int nrOfNeededIterators);

  /**
   * @return number of items in this list
   */
  public long getSize();
  
  /**
   * @return total number of allocated objects
   */
  public long getObjects();
  
  /**
   * @return total number of allocated bytes
   */
  public long getBytes();
}
