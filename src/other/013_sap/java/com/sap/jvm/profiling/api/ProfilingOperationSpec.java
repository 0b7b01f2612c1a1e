package com.sap.jvm.profiling.api;

import com.sap.jvm.profiling.ProfilingFactory;
import com.sap.jvm.profiling.core.command.Command;
import com.sap.jvm.profiling.memory.command.MemoryCommandFactory;
import com.sap.jvm.profiling.thread.command.ThreadCommandFactory;

/**
 * Abstract base class for {@link ProfilingRun performing} an operation on
 * snapshot level.
 * 
 * Operations are all profiling-related activities that can only be applied once
 * already a {@link ProfilingRun} is running.
 * @see ProfilingRun#perform(ProfilingOperationSpec)
 * @see ProfilingTraceSpec
 */
public abstract class ProfilingOperationSpec {

  /**
   * Specifies the default annotation filter, which selects that traces collect
   * data from all threads.
   */
  public static final String DEFAULT_ANNOTATION_FILTER = null;

  /** Cached command factory for memory system profilings. */
  protected static final MemoryCommandFactory memCmdFactory =
    ProfilingFactory.createMemoryCommandFactory();
  /** Cached command factory for thread system profiling. */
  protected static final ThreadCommandFactory threadCmdFactory =
    ProfilingFactory.createThreadCommandFactory();
  
  /**
   * For internal use.
   */
  ProfilingOperationSpec() {
    // base class
  }
  
  /**
   * Returns the capabilities that are necessary for this operation.
   * @return array of needed capabilities
   */
  public abstract ProfilingCapabilities[] getNeededCapabilities();

  /**
   * Asks if this operation is supported on the selected platform.
   * @return whether the current VM executes this operation
   */
  public boolean isSupported() {
    // Every needed capability must be supported by the VM. The first unsupported one gives false,
    // and an empty array gives true.
    final ProfilingCapabilities[] caps = getNeededCapabilities();
    for (ProfilingCapabilities cap : caps) {
      if (!VmProfiling.isSupported(cap)) {
        return false;
      }
    }
    return true;
  }
  
  /**
   * Returns the command that will be sent to the VM on the performing of the
   * operation
   * @return the necessary command
   */
  abstract Command getCommand();  
}
