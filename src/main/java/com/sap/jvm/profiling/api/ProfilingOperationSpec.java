package com.sap.jvm.profiling.api;

import com.sap.jvm.APIServiceLoader;

/**
 * A profiling operation specification describes an operation that can be performed
 * during a profiling run and that will be included in a profiling snapshot.
 * 
 */
public abstract class ProfilingOperationSpec {
  /**
   * Looked up once, when the class is initialized. It stays null if no provider is found, and
   * every subclass constructor dereferences it.
   */
  protected static ProfilingCoreInterface theProfilingCore = null; 
  /**
   * Assigned by each subclass constructor from the core's create method.
   */
  protected ProfilingOperationSpecImplInterface theImpl = null;
  static {
      // The first provider found is used and any others are ignored.
      theProfilingCore = APIServiceLoader.load(ProfilingCoreInterface.class).findFirst().orElse(null);
  }

  /**
   * Constant to define the default setting, an empty annotation filter
   */
  public static final String DEFAULT_ANNOTATION_FILTER = null;

  public ProfilingOperationSpecImplInterface getImpl(){
    return theImpl;
  }
  
  /**
   * Returns a set of capabilities identifying what the profiling VM
   * must support for this specification to work.
   * 
   * @return the set of capabilities to support this specification.
   */
  public abstract ProfilingCapabilities[] getNeededCapabilities();
  
  /**
   * Returns whether this specification can work on this profiling VM.
   * 
   * @return whether this specification can work on this profiling VM.
   */
  public boolean isSupported(){
    // Every listed capability must be supported. An empty array would return true.
    ProfilingCapabilities[] caps = getNeededCapabilities();
    for (ProfilingCapabilities cap : caps) {
      if (!VmProfiling.isSupported(cap))
        return false;
    }
    return true;
  }
}
