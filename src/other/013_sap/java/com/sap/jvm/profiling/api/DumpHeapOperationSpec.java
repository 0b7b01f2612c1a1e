package com.sap.jvm.profiling.api;

import com.sap.jvm.profiling.core.command.Command;

import java.util.ArrayList;

/**
 * Specification for {@link ProfilingRun performing} a heap dump operation.
 * @see ProfilingRun#perform(ProfilingOperationSpec)
 */
public class DumpHeapOperationSpec extends ProfilingOperationSpec {
  /**
   * Flag specifying whether a GC has to be forced earlier.
   */
  public static final boolean DEFAULT_FORCE_GC = true;
  
  /**
   * Specifies the default name of a heap dump
   */
  public static final String DEFAULT_NAME = "heapDump";
  
  /**
   * Flag specifying the inclusion of object ids in the heap dump.
   */
  public static final boolean DEFAULT_ENSURE_IDS = false;
  
  /**
   * Flag specifying whether add-on data is included in the heap dump.
   */
  public static final boolean DEFAULT_INCLUDE_ADDONS = true;
  
  /**
   * Defaults are a forced GC, add-ons included and object ids not enforced.
   */
  private boolean forceGC = DEFAULT_FORCE_GC;
  private String name = DEFAULT_NAME;
  private boolean ensureIds = DEFAULT_ENSURE_IDS;
  private boolean includeAddons = DEFAULT_INCLUDE_ADDONS;
  
  /**
   * Returns whether a garbage collection will be forced before.
   * @return forceGc flag
   */
  public boolean willForceAGC() {
    return forceGC;
  }

  /**
   * Defines whether a garbage collection will be forced before.
   * @param forceGC
   *        use false to not perform a manual GC before taking the heap dump
   */
  public void setForceGc(final boolean forceGC) {
    this.forceGC = forceGC;
  }

  /**
   * Set the name of the HeapDump Operation.
   * @param name
   *        name of the operation
   */
  public void setName(final String name) {
    this.name = name;
  }

  /**
   * Get the name of the HeapDump Operation.
   * @return name
   */
  public String getName() {
    return name;
  }
  
  /**
   * Determines if the object ids will be part of the heap dump
   * @return ensureObjectIds
   * @see #setEnsureIds(boolean)
   */
  public boolean willEnsureIds() {
    return ensureIds;
  }
  
  /**
   * Defines whether each heap object receives an object id in the heap dump.
   * 
   * @param ensureIds
   *        pass true to enforce each heap object to receive an object id
   */
  public void setEnsureIds(final boolean ensureIds) {
    this.ensureIds = ensureIds;
  }
  
  /**
   * Determines if add-on data will be part of the heap dump result
   * @return whether add-on data becomes part of the dump
   * @see #setIncludeAddons(boolean)
   */
  public boolean willIncludeAddons() {
    return includeAddons;
  }
  
  /**
   * Defines whether add-on data will be part of the heap dump result
   * @param includeAddons
   *        pass false to exclude add-on data, true to include it
   */
  public void setIncludeAddons(final boolean includeAddons) {
    this.includeAddons = includeAddons;
  }
  
  /**
   * Only DumpHeap is required, and none of the flags changes the needed capability.
   */
  @Override
  public ProfilingCapabilities[] getNeededCapabilities() {
    final ArrayList<ProfilingCapabilities> capList = new ArrayList<>();
    capList.add(ProfilingCapabilities.DumpHeap);
    return capList.toArray(new ProfilingCapabilities[capList.size()]);
  }
  
  @Override
  Command getCommand() {
    final DumpHeapOperationSpec config =
      new DumpHeapOperationSpec();
    config.setForceGc(forceGC);
    // The argument order is name, includeAddons, ensureIds, forceGC, which differs from the field
    // order. Swapping the two middle booleans would still compile.
    return memCmdFactory.createHprofDumpCommand(name, includeAddons,
      ensureIds, forceGC);
  }
}
