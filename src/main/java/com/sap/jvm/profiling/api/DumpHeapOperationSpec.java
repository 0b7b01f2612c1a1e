package com.sap.jvm.profiling.api;

import java.util.ArrayList;

/**
 * A dump operation for writing out the current state of the heap and storing the information in a profiler recording.
 * 
 */
public class DumpHeapOperationSpec extends ProfilingOperationSpec {
  /**
   * Constant to define the default setting.
   */
  public static final boolean DEFAULT_FORCE_GC = true;
  
  /**
   * Constant to define the default setting.
   */
  public static final String DEFAULT_NAME = "heapDump";
  
  /**
   * Constant to define the default setting.
   */
  public static final boolean DEFAULT_ENSURE_IDS = false;
  
  /**
   * Constant to define the default setting.
   */
  public static final boolean DEFAULT_INCLUDE_ADDONS = true;
  


  /**
   * Defaults: force a GC, name "heapDump", no ID guarantee, include hidden-loader classes.
   */
  private boolean forceGC = DEFAULT_FORCE_GC;
  private String name = DEFAULT_NAME;
  private boolean ensureIds = DEFAULT_ENSURE_IDS;
  private boolean includeAddons = DEFAULT_INCLUDE_ADDONS;

  /**
   * Creates a new, empty specification for a heap dump.
   */
  public DumpHeapOperationSpec(){
    // All four defaults are already in place when the core receives this spec.
    theImpl = theProfilingCore.createDumpHeapOperationSpecImpl(this);
  }

  /**
   * Returns whether to force a GC before dumping the heap.
   * 
   * @return {@code DEFAULT_FORCE_GC} (true) by default, or the value set by {@link #setForceGc(boolean)}
   * 
   * @see #DEFAULT_FORCE_GC
   */
  public boolean willForceAGC(){
    return forceGC;
  }
  
  /**
   * Indicates whether to force a GC before dumping the heap
   * @param forceGC if the value is {@code true}, a GC is being forced prior to dumping the heap
   */
  public void setForceGc(boolean forceGC){
    this.forceGC = forceGC;
  }
  
  /**
   * Sets a name for this heap dump operation, which will be used as identifier in the profiler recording.
   * @param name the name for this heap dump operation
   */
  public void setName(String name){
    // Stored as given. Null and empty names are not rejected here.
    this.name = name;
  }

  /**
   * Returns the name for this heap dump operation. 
   * 
   * @return {@code DEFAULT_NAME} by default, "heapDump", or the value set by {@link #setName(String)}.
   * 
   * @see #DEFAULT_NAME
   */
  public String getName(){
    return name;
  }
  
  /**
   * Returns whether to ensure that all object IDs are consistent until the next full GC. In this case,
   * the VM might need more space for the heap dump, or even fail to complete it.
   * 
   * @return {@code DEFAULT_ENSURE_IDS} (false) by default, or the value set by {@link #setEnsureIds(boolean)}.
   * 
   * @see #DEFAULT_ENSURE_IDS
   */
  public boolean willEnsureIds(){
    return ensureIds;
  }
  
  /**
   * Indicates whether to ensure that all object IDs are consistent until the next full GC. If set to
   * {@code true}, the VM might need more space for the heap dump, or even fail to complete it.
   * By default, this setting is disabled.
   * @param ensureIds whether to ensure that all object IDs are consistent until the next full GC
   */
  public void setEnsureIds(boolean ensureIds){
    // Only stored here. The extra space the javadoc warns about is not checked or reserved by this
    // class.
    this.ensureIds = ensureIds;
  }
  
  /**
   * Returns {@code true} if the heap dump will include class objects loaded by
   * the hidden class loader (see {@link VmInfo#getHiddenClassLoaderID()}). If this returns
   * {@code false}, the heap dump will only include the application related
   * class objects.
   * 
   * @return {@code DEFAULT_INCLUDE_ADDONS} (true) by default, or the value set by {@link #setIncludeAddons(boolean)}.
   * 
   * @see VmInfo#getHiddenClassLoaderID()
   * @see #DEFAULT_INCLUDE_ADDONS
   */
  public boolean willIncludeAddons(){
    return includeAddons;
  }
  
  /**
   * Indicates whether to include class objects loaded by the hidden class
   * loader (see {@link VmInfo#getHiddenClassLoaderID()}) in the heap dump. If
   * set to {@code false}, the heap dump will only include the application
   * related class objects.
   * 
   * @param includeAddons whether to include class objects loaded by the hidden class loader in the heap dump
   * 
   * @see VmInfo#getHiddenClassLoaderID()
   */
  public void setIncludeAddons(boolean includeAddons){
    // Only stored here. This class does not filter anything by class loader.
    this.includeAddons = includeAddons;
  }

  /* (non-Javadoc)
   * @see com.sap.jvm.profiling.api.ProfilingOperationSpec#getNeededCapabilities()
   */
  @Override
  public ProfilingCapabilities[] getNeededCapabilities() {
    ArrayList<ProfilingCapabilities> capList = new ArrayList<ProfilingCapabilities>();
    // The result is [DumpHeap] no matter how the four settings are set. isSupported() therefore
    // says nothing about whether ensureIds or includeAddons are honored.
    capList.add(ProfilingCapabilities.DumpHeap);
    return capList.toArray(new ProfilingCapabilities[capList.size()]);
  }

}
