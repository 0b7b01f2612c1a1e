package com.sap.jvm.profiling.api;

import com.sap.jvm.profiling.core.command.Command;

import java.util.ArrayList;

/**
 * Specification for {@link ProfilingRun performing} a class statistic dump
 * operation.
 * @see ProfilingRun#perform(ProfilingOperationSpec)
 */
public final class DumpClassStatisticOperationSpec extends ProfilingOperationSpec {
  /**
   * Specifies the default force GC flag.
   */
  public static final boolean DEFAULT_FORCE_GC = true;  
  
  /**
   * Specifies the default name of the class statistic dump.
   */
  public static final String DEFAULT_NAME = "ClassStatisticDump";
  
  /**
   * Both fields are read when getCommand runs, so changes made before perform take effect for that
   * operation.
   */
  private boolean forceGC = DEFAULT_FORCE_GC;
  private String name = DEFAULT_NAME;

  /**
   * checks if GC should be forced
   * @return is GC forced
   */
  public boolean willForceAGC() {
    return forceGC;
  }

  /**
   * 
   * @param forceGC should gc be forced
   */
  public void setForceGc(final boolean forceGC) {
    this.forceGC = forceGC;
  }

  /**
   * 
   * @param name new name
   */
  public void setName(final String name) {
    this.name = name;
  }

  /**
   * 
   * @return name of this class statistics
   */
  public String getName() {
    return name;
  }

  @Override
  public ProfilingCapabilities[] getNeededCapabilities() {
    final ArrayList<ProfilingCapabilities> capList = new ArrayList<>();
    capList.add(ProfilingCapabilities.DumpClassStatistic);
    return capList.toArray(new ProfilingCapabilities[capList.size()]);
  }
  
  @Override
  Command getCommand() {
    final DumpClassStatisticOperationSpec config =
      new DumpClassStatisticOperationSpec();
    config.setForceGc(forceGC);
    // The name is passed unchanged, including null if setName(null) was called.
    return memCmdFactory.createDumpClassStatisticCommand(name, forceGC);
  }

}
