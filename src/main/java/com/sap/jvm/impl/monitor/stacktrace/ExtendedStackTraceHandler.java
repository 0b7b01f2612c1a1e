/*
 * Keeps the deprecated extended stack trace API callable while doing no work. The nested delegate
 * answers every configuration query with false, null or an empty array, and produces no raw stack
 * trace. The outer class maps the five frame-info kinds to and from the indices 0 to 4. The two
 * static conversions are inverses of each other for the listed values; for example, PARAMETERS
 * maps to 2 and 2 maps back to PARAMETERS.
 */
package com.sap.jvm.impl.monitor.stacktrace;

import com.sap.jvm.impl.common.monitor.stacktrace.ExtendedStackTraceHandlerBase;
import com.sap.jvm.monitor.stacktrace.ExtendedStackTraceConfig;
import com.sap.jvm.monitor.stacktrace.FrameInfoType;

/**
 * ExtendedStackTraceHandler serves as an implementation of internal methods
 * used by the ExtendedStackTrace monitor.
 * 
 * @deprecated extended stack traces are no longer supported. 
 */
@Deprecated
@SuppressWarnings("deprecation")
public final class ExtendedStackTraceHandler extends ExtendedStackTraceHandlerBase {
  
  /**
   * Delegate implementation of extended stack trace handler base class.
   */
  @Deprecated
  public static final class ExtendedStackTraceHandlerDelegateImpl extends ExtendedStackTraceHandlerBaseDelegateImpl {

    /**
     * Not supported; does nothing.
     */
    @Override
    public void clearExtendedStackTraceConfigs() {
    }
    
    /**
     * Not supported; the configuration is never added.
     * 
     * @param config the configuration to register
     * 
     * @return always false
     */
    @Override
    public boolean addExtendedStackTraceConfig(ExtendedStackTraceConfig config) {
      // The configuration is not stored, so a later getExtendedStackTraceConfig for the same class
      // still returns null.
      return false;
    }
    
    /**
     * Not supported; nothing is removed.
     * 
     * @param name The class name
     * 
     * @return always false
     */
    public boolean removeExtendedStackTraceConfig(String name) {
      // Returns false for every name, including names that were earlier passed to
      // addExtendedStackTraceConfig, because nothing is ever kept.
      return false;
    }
 
    /**
     * Not supported; no configuration is registered.
     * 
     * @param className The class name
     * 
     * @return always null
     */
    @Override
    public ExtendedStackTraceConfig getExtendedStackTraceConfig(String className) {
      return null;
    }
    
    /**
     * Not supported; no configurations are registered.
     * 
     * @return an empty array
     */
    @Override
    public ExtendedStackTraceConfig[] getExtendedStackTraceConfigs() {
      // Each call creates a new zero-length array, so callers can iterate over the result without
      // a null check.
      return new ExtendedStackTraceConfig[0];
    }

    /**
     * Converts the class name from external notion ('.' separators) to internal ('/').
     * 
     * @param name The class name
     * 
     * @return The converted class name
     */
    private static String getInternalClassName(String name) {
      // For example, java.lang.String becomes java/lang/String; only the dots change, and a null
      // name throws NullPointerException.
      return name.replace('.', '/');
    }
    
    /**
     * Converts the class name from internal notion ('/' separators) to external ('.').
     * 
     * @param name The class name
     * 
     * @return The converted class name
     */
    private static String getExternalClassName(String name) {
      // This is the inverse of getInternalClassName; for example, java/util/Map becomes
      // java.util.Map.
      return name.replace('/', '.');
    }

    /**
     * Not supported; no raw stack trace is produced.
     * 
     * @param throwable The throwable
     * @param maxDepth The maximum depth
     * @param maxStoredComponents The maximum number of stored components
     * @param maxObjects The maximum number of objects
     * @param classFilter The class filter
     * 
     * @return always null
     */
    @Override
    protected byte[] getRawStackTrace(
        Throwable throwable,
        int  maxDepth,
        int  maxStoredComponents,
        int  maxObjects,
        String classFilter) {
      // The limits and the class filter are ignored, and null is returned whatever the throwable.
      return null;
    }
  }
  
  /**
   * Converts the given index as enumerator to type {@link FrameInfoType} of this API.
   * 
   * @param index The frame info type index
   */
  public static FrameInfoType convertIndexToFrameInfoType(int index) {
    // The index order is LOCALS, LOCALS_WITHOUT_OBJECTS, PARAMETERS, PARAMETERS_WITHOUT_OBJECTS,
    // NONE, and it must stay in step with convertFrameInfoTypeToIndex.
    switch (index) {
      case 0:
        return FrameInfoType.LOCALS;
      case 1:
        return FrameInfoType.LOCALS_WITHOUT_OBJECTS;
      case 2:
        return FrameInfoType.PARAMETERS;
      case 3:
        return FrameInfoType.PARAMETERS_WITHOUT_OBJECTS;
      case 4:
        return FrameInfoType.NONE;
      default:
        // Any value outside 0 to 4, negatives included, is rejected; for example, index 5 gives
        // "Invalid index 5".
        throw new IllegalArgumentException("Invalid index" + " " + index);
    }
  }
  
  /**
   * Converts the given frame info type of this API to enumerator-index.
   * 
   * @param frameInfoType The frame info type enumerator
   */
  public static int convertFrameInfoTypeToIndex(FrameInfoType frameInfoType) {
    // Switching on a null frameInfoType throws NullPointerException before any case is tested.
    switch (frameInfoType) {
      case LOCALS:
        return 0;
      case LOCALS_WITHOUT_OBJECTS:
        return 1;
      case PARAMETERS:
        return 2;
      case PARAMETERS_WITHOUT_OBJECTS:
        return 3;
      case NONE:
        return 4;
    }
    // Reached only for a FrameInfoType constant that is not listed above, so -1 marks a value with
    // no index.
    return -1;
  }
}
