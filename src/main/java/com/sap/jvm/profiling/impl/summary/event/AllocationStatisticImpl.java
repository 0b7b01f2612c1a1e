/*
 * Immutable value object holding the allocated and freed instance and byte counts recorded for one
 * tag, and compared by all four counts.
 */
package com.sap.jvm.profiling.impl.summary.event;

import com.sap.jvm.profiling.summary.event.AllocationStatistic;

public final class AllocationStatisticImpl implements AllocationStatistic {

  private final long numberOfAllocatedInstances;
  private final long numberOfAllocatedBytes;
  private final long numberOfFreedInstances;
  private final long numberOfFreedBytes;

  public AllocationStatisticImpl(long numberOfAllocatedInstances, long numberOfAllocatedBytes, long numberOfFreedInstances, long numberOfFreedBytes) {
    this.numberOfAllocatedInstances = numberOfAllocatedInstances;
    this.numberOfAllocatedBytes = numberOfAllocatedBytes;
    this.numberOfFreedInstances = numberOfFreedInstances;
    this.numberOfFreedBytes = numberOfFreedBytes;
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.summary.event.AllocationStatistic#getNumberOfAllocatedInstances()
   */
  @Override
  public long getNumberOfAllocatedInstances() {
    return this.numberOfAllocatedInstances;
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.summary.event.AllocationStatistic#getNumberOfAllocatedBytes()
   */
  @Override
  public long getNumberOfAllocatedBytes() {
    return this.numberOfAllocatedBytes;
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.summary.event.AllocationStatistic#getNumberOfFreedInstances()
   */
  @Override
  public long getNumberOfFreedInstances() {
    return this.numberOfFreedInstances;
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.summary.event.AllocationStatistic#getNumberOfFreedBytes()
   */
  @Override
  public long getNumberOfFreedBytes() {
    return this.numberOfFreedBytes;
  }
  
  /**
   * The class is final, so a match requires exactly this type; null and other implementations of
   * the interface compare as unequal.
   */
  public boolean equals(Object obj){
    if (obj instanceof AllocationStatisticImpl){
      AllocationStatisticImpl tmp = (AllocationStatisticImpl) obj;
      return  tmp.numberOfAllocatedBytes == this.numberOfAllocatedBytes &&
        tmp.numberOfAllocatedInstances == this.numberOfAllocatedInstances &&  
        tmp.numberOfFreedBytes == this.numberOfFreedBytes &&
        tmp.numberOfFreedInstances == this.numberOfFreedInstances;
    }
    return false;
  }
  
  public int hashCode(){
    // The four counts are XORed, and the high 32 bits are then folded into the low 32 bits. For
    // example, 3 allocated bytes and 5 allocated instances with no frees give 3^5 = 6 and a hash
    // of 6. Equal objects always hash alike, but values that cancel under XOR can collide.
    long retValue =  this.numberOfAllocatedBytes ^ this.numberOfAllocatedInstances ^ this.numberOfFreedBytes ^ this.numberOfFreedInstances;
    return (int)(retValue ^ (retValue >>> 32));
  }

}
