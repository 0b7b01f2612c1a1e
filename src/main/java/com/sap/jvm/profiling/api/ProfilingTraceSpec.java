package com.sap.jvm.profiling.api;

import com.sap.jvm.APIServiceLoader;
import com.sap.jvm.monitor.vm.ThreadAnnotationKey;

/**
 * A profiling trace specification describes a profiling trace feature that
 * can be enabled during a profiling run.
 * 
 */
public abstract class ProfilingTraceSpec {
  /**
   * Constant to define the default setting, an empty annotation filter
   */
  public static final String DEFAULT_ANNOTATION_FILTER = null;

  /**
   * Shared by all trace specs. It is looked up separately from the copies in
   * ProfilingOperationSpec and VmProfiling.
   */
  protected static ProfilingCoreInterface theProfilingCore = null; 
  /**
   * Assigned by each subclass constructor. The three annotation-filter methods below dereference
   * it, so they work only on fully constructed specs.
   */
  protected ProfilingTraceSpecImplInterface theImpl = null;
  static {
    // Runs when the class is initialized, which happens before any subclass constructor. It stays
    // null if no provider is found, and subclass constructors then throw NullPointerException.
    theProfilingCore = APIServiceLoader.load(ProfilingCoreInterface.class).findFirst().orElse(null);
  }

  /**
   * Returns whatever the core created for this spec. It is null only while the subclass
   * constructor has not yet assigned it.
   */
  public ProfilingTraceSpecImplInterface getImpl(){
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
    // VmProfiling.isSupported rejects the two thread-annotation-filter capabilities. Any spec that
    // adds one of them once filters are set reports false here. For example, a
    // MethodCoverageTraceSpec with one filter needs
    // [MethodCoverageTraceWithThreadAnnotationFilter] and so is unsupported. By the note above,
    // its filter is then not evaluated.
    ProfilingCapabilities[] caps = getNeededCapabilities();
    for (ProfilingCapabilities cap : caps) {
      if (!VmProfiling.isSupported(cap))
        return false;
    }
    return true;
  }
  
  /**
   * Gets the annotation filter (including negation) for a given key.
   * <p>
   * <strong>NOTE:</strong> The annotation filter is only evaluated and used for matching threads during
   * profiling if the trace is supported (see {@link #isSupported()}).
   * <p>
   * Every key in a thread annotation filter (given with key '{@code !}' or without) is 
   * checked for existence in a thread's annotation list, and, if existing, the value is
   * checked for equality with the analogous value in the thread's annotation list.
   * <p>
   * All checks of filter key-value pairs are evaluated with boolean '{@code AND}', 
   * while the list of filter entries is evaluated with boolean '{@code OR}', meaning that
   * negative filter keys are checked with boolean '{@code NOT IN}'.
   * <p>
   * Additional restrictions for filter keys:
   * 
   * <ul>
   * <li>A negated key ('<code>!</code>') must not be part of the filter's white list at the
   *     same position and vice versa.</li>
   * <li>Keys cannot be revoked out of the filter: neither "{@code [key]!}" (negative)
   *     for  white list entries nor "{@code [key]}" (positive) for negative entries can be removed.
   *     A filter entry for a key can only be replaced by another entry for the same key
   *     that matches the type (positive/negative) of the replaced one.
   *     Additionally, wildcard counterexamples have no negative counterparts.</li>
   * <li>A wildcard '{@code *}' anywhere in a filter entry ends filter analysis immediately
   *     for the entire filter list. No other entries will be analyzed/used.</li>
   * </ul>
   * 
   * @param annotationKey 
   *                      the {@link ThreadAnnotationKey}. Must be of a valid type
   *                      as a method parameter property or thread annotation.
   *                      This key is searched for in the list of properties each thread
   *                      is annotated with. If a medium trace property is used as filter key,
   *                      it will be retrieved directly by the <i>low</i> trace property with the
   *                      same identifier.
   *                     
   * @return the list of annotation filters for the given key or {@code null}.
   *         If the filter does not contain a filter with the given name or keys,
   *         no value will be returned.
   *         
   * @see #setAnnotationFilter(ThreadAnnotationKey, String)
   */
  public String getAnnotationFilter(ThreadAnnotationKey annotationKey) {
    // Pure delegation. Checking the key and handling null are left to the peer.
    return theImpl.getAnnotationFilter(annotationKey);
  }
  
  

  /**
   * Sets an annotation filter entry with a filter key (including negation) and a 
   * filter value (including wildcard '<code>*</code>') into the annotation 
   * filter for this trace. The filter is analyzed during profiling for each thread
   * that is started during the run, and if the filter matches, the thread will be
   * included in method trace profiling.
   * <p>
   * Every key in the filter (the given filter entry with key '{@code !}' or without) is 
   * checked for existence in a thread's annotation list, and, if existing, the value is
   * checked for equality with the analogous value in the thread's annotation list.
   * If the value is a wildcard only the key is evaluated.
   * <p>
   * All checks of filter key-value pairs are evaluated with boolean '{@code AND}', 
   * while the list of filter entries is evaluated with boolean '{@code OR}', meaning that
   * negative filter keys are checked with boolean '{@code NOT IN}'.
   * <p>
   * Additional restrictions for filter keys:
   * 
   * <ul>
   * <li>A negated key ('<code>!</code>') must not be part of the filter's white list at the
   *     same position and vice versa.</li>
   * <li>Keys cannot be revoked out of the filter: neither "{@code [key]!}" (negative)
   *     for  white list entries nor "{@code [key]}" (positive) for negative entries can be
   *     removed.
   *     A filter entry for a key can only be replaced by another entry for the same key
   *     that matches the type (positive/negative) of the replaced one.
   *     Additionally, wildcard counterexamples have no negative counterparts.</li>
   * <li>A wildcard '{@code *}' anywhere in a filter entry ends filter analysis immediately
   *     for the entire filter list. No other entries will be analyzed/used.</li>
   * </ul>
   * <p>
   * <strong>NOTE:</strong> The annotation filter is only evaluated and used for matching
   * threads during profiling if the trace is supported (see {@link #isSupported()}).
   * 
   * 
   * 
   * @param annotationKey 
   *                      the {@link ThreadAnnotationKey}. Must be of a valid type
   *                      as a method parameter property or thread annotation.
   *                      With the annotation key and its operation a filter entry is 
   *                      created which is checked for existence in a thread's 
   *                      annotation list, and, if existing, the value is compared with
   *                      the analogous value in the thread's annotation list.
   *                      If the filter value is a wildcard only the key is evaluated.
   * @param filterValue 
   *                    the filter value to which an annotation data value is compared for equality,
   *                    or a wildcard character <code>*</code> to indicate accepting the key.
   *                    The wildcard character <code>*</code> must not be part of the provided value,
   *                    such as <code>Voodoo*Doll</code>, <code>*Doll</code> or <code>*Doll*</code>.
   *         
   * @see #getAnnotationFilter(ThreadAnnotationKey annotationKey)
   */
  public void setAnnotationFilter(ThreadAnnotationKey annotationKey,
                                  String filterValue) {
    // Nothing is checked here. The wildcard and negation rules above are left to the peer.
    theImpl.setAnnotationFilter(annotationKey, filterValue);
  }
  
  /**
   * Checks whether this trace contains a non-empty thread annotation filter.
   * <p>
   * <strong>NOTE:</strong> The annotation filter is only evaluated and used for matching threads
   * when the trace is supported ({@link #isSupported()}}) and,
   * for transient traces, enabled ({@link ProfilingRun#enableTrace(ProfilingTraceSpec)}).
   *
   * @return {@code true} only if method parameter filtering is available and enabled,
   *         and if the trace contains a non-empty thread annotation filter.
   */
  public boolean hasAnnotationFilters() {
    // Several subclasses call this from getNeededCapabilities(). Set filters before calling
    // isSupported(), since its answer depends on the filter state at that moment.
    return theImpl.hasAnnotationFilters();
  }
}
