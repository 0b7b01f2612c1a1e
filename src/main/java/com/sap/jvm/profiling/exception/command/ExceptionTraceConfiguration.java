package com.sap.jvm.profiling.exception.command;

/**
 * Configuration for exception tracing
 */
public class ExceptionTraceConfiguration {
    /**
     * Defaults: line numbers and causes on, throw stack traces off.
     */
    private boolean includeLineNrs = true;
    private boolean includeCauses = true;
    private boolean includeThrowStackTrace = false;
    /**
     * The three filters start as null and their getters return null until set. The setters turn
     * null into "", so once any setter is called that getter never returns null again.
     */
    private String exceptionClassFilter;
    private String exceptionStackTraceClassFilter;
    private String exceptionStackTraceMethodFilter;
    
    /**
     * Creates a copy of this configuration
     * @return the copy
     */
    public ExceptionTraceConfiguration copy() {
        // This copies field by field. A field added to the class must also be added here, or
        // copies silently fall back to its default. The filter strings are immutable, so sharing
        // their references is enough.
        ExceptionTraceConfiguration result = new ExceptionTraceConfiguration();
        result.includeLineNrs = this.includeLineNrs;
        result.includeCauses = this.includeCauses;
        result.includeThrowStackTrace = this.includeThrowStackTrace;
        result.exceptionClassFilter = this.exceptionClassFilter;
        result.exceptionStackTraceClassFilter = this.exceptionStackTraceClassFilter;
        result.exceptionStackTraceMethodFilter = this.exceptionStackTraceMethodFilter;
        return result;
    }

    /**
     * Sets whether line numbers are created or not
     * @param includeLineNrs the boolean to set
     */
    public void setIncludeLineNrs(boolean includeLineNrs) {
        this.includeLineNrs = includeLineNrs;
    }
    
    /**
     * Determines whether line numbers are created or not
     * @return if includeLineNrs is false no line numbers are created, otherwise line numbers
     * may (but need not) be created.
     */
    public boolean getIncludeLineNrs() {
        return this.includeLineNrs;
    }
    
    /**
     * Sets whether causes are traced or not
     * @param includeCauses the boolean to set
     */
    public void setIncludeCauses(boolean includeCauses) {
        this.includeCauses = includeCauses;
    }
    
    /**
     * Determines whether causes are traced or not
     * @return if includeCauses is false, no causes are traced otherwise causes may
     * (but need not) be created.
     */
    public boolean getIncludeCauses() {
        return this.includeCauses;
    }

    /**
     * Sets whether stack trace creation of exceptions is enabled
     * @param includeThrowStackTrace true to create the stack trace for thrown exceptions
     */
    public void setIncludeThrowStackTrace(boolean includeThrowStackTrace) {
        this.includeThrowStackTrace = includeThrowStackTrace;
    }
    
    /**
     * Checks whether stack trace creation of exceptions is enabled
     * @return true if stack trace creation of exception is enabled
     */
    public boolean getIncludeThrowStackTrace() {
        return this.includeThrowStackTrace;
    }

    /**
     * Sets the filter for exception classes
     * @param filter filter for exception classes
     */
    public void setExceptionClassFilter(String filter) {
        // Mapping null to "" keeps a filter that was never set (null) apart from one that was set
        // and cleared ("").
        this.exceptionClassFilter=(filter==null ? "" : filter);
    }
    
    /**
     * Gets the filter for exception classes
     * @return filter filter for exception classes, null if it was never set
     */
    public String getExceptionClassFilter() {
        return this.exceptionClassFilter;
    }

    /**
     * Sets the filter for the class name at which an exception is first thrown
     * @param filter the class name filter
     */
    public void setExceptionStackTraceClassFilter(String filter) {
        this.exceptionStackTraceClassFilter=(filter==null ? "" : filter);
    }
    
    /**
     * Gets the filter for the class name at which an exception is first thrown
     * @return the class name filter
     */
    public String getExceptionStackTraceClassFilter() {
        return exceptionStackTraceClassFilter;
    }

    /**
     * Sets the filter for the method name at which an exception is first thrown
     * @param filter the method name filter
     */
    public void setExceptionStackTraceMethodFilter(String filter) {
        this.exceptionStackTraceMethodFilter=(filter==null ? "" : filter);
    }
    
    /**
     * Gets the filter for the method name at which an exception is first thrown
     * @return the method name filter
     */
    public String getExceptionStackTraceMethodFilter() {
        return exceptionStackTraceMethodFilter;
    }

    @Override
    public String toString() {
        // The third label reads includeExceptionStackTraces, not the field name, so keep any
        // parser of this text in step.
        return "includeLineNrs: "+includeLineNrs+", includeCauses: "+includeCauses+", includeExceptionStackTraces: "+includeThrowStackTrace+
               ", exceptionClassFilter: "+exceptionClassFilter+
               ", exceptionStackTraceClassFilter: "+exceptionStackTraceClassFilter+
               ", exceptionStackTraceMethodFilter: "+exceptionStackTraceMethodFilter;
    }
}
