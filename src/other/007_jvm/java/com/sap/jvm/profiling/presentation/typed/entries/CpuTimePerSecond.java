package com.sap.jvm.profiling.presentation.typed.entries;

/**
 * Class that encapsulates CPU time per second using the type specific abstraction layer.
 */
public class CpuTimePerSecond extends BaseQuantity {
  /**
   * Creates a new instance of {@link CpuTimePerSecond}.
   * 
   * @param cpuTimePerSecond  the cpu time per second
   */
  public CpuTimePerSecond(long cpuTimePerSecond) {
    // No total is given, so no percentage is available. There is no entry for this class in
    // DiffEntryUtils, so reading it from a diff table fails.
    super(cpuTimePerSecond);
  }

}
