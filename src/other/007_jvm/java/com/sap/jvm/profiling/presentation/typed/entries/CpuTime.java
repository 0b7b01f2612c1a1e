package com.sap.jvm.profiling.presentation.typed.entries;

/**
 * Class that encapsulates CPU time using the type specific abstraction layer.
 */
public class CpuTime extends BaseQuantity implements Diffable {
  
  /**
   * Creates a new instance of {@link CpuTime}.
   * 
   * @param cpuTime  the CPU time
   */
  public CpuTime(long cpuTime) {
    super(cpuTime);
  }
  
  
  public Difference getDifference(ProviderEntry newEntry,
      ProviderEntry oldEntry) {
    // A missing entry counts as 0. New 30 and old 20 give a diff of 10 with an old value of 20. No
    // old entry gives a diff of 30 with an old value of 0.
    return new CpuTimeDiff(DiffEntryUtils.getDiffQuantity((CpuTime)newEntry, (CpuTime)oldEntry), (oldEntry != null) ? ((CpuTime)oldEntry).getQuantity() : 0);
  }

  /**
   * An empty array yields CpuTime(0). The sum wraps silently on long overflow.
   */
  public ProviderEntry getAccumulation(ProviderEntry[] entries) {
    long resultValue = 0;
    for(ProviderEntry entry : entries) {
      resultValue += ((CpuTime)entry).getQuantity();
    }
    return new CpuTime(resultValue);
  }
}
