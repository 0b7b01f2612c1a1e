package com.sap.jvm.tools.profiling.jvmprof.command;

/**
 * Class holding descriptions for naming parameters.
 */
public final class ParameterDescriptions {

    /** Label about the thread filter definition. */
    public static final String THREAD_FILTER_DEF = "[<user|session|request|application>=<pattern>]*"; //$NON-NLS-1$
    /** Description of the VM filter. */
    public static final String VM_DESCRIPTION = "The VM index when running in a cluster environment."; //$NON-NLS-1$
    /** Description key about allocation trace mode. */
    public static final String KEY_ADAPTIVE_DESCRIPTION = "Enables the adaptive or full allocation trace."; //$NON-NLS-1$
    /** Description for the user filter. */
    public static final String USER_DESCRIPTION = "Sets a user filter."; //$NON-NLS-1$
    /** Description for the session filter. */
    public static final String SESSION_DESCRIPTION = "Sets a session filter."; //$NON-NLS-1$
    /** Description for the request filter. */
    public static final String REQUEST_DESCRIPTION = "Sets a request filter."; //$NON-NLS-1$
    /** Description for the application filter. */
    public static final String APPLICATION_DESCRIPTION = "Sets an application filter."; //$NON-NLS-1$
    /** Description for the name of a method parameter specifications. */
    public static final String MPT_SPEC_NAME_DESCRIPTION = "Defines the name of a method parameter specification."; //$NON-NLS-1$
    /** Description for the description of a method parameter specification. */
    public static final String MPT_SPEC_DESCRIPTION_DESCRIPTION = "Defines the description of a method parameter specification."; //$NON-NLS-1$
    /** Description for the method of a method parameter specification. */
    public static final String MPT_SPEC_METHOD_DESCRIPTION = "Defines the fully qualified method of a method parameter specification."; //$NON-NLS-1$
    /** Description for the parameter index of a method parameter specification. */
    public static final String MPT_SPEC_INDEX_DESCRIPTION = "Defines the index of the parameter.\n"
        + "\t\t\t\"0\" represents \"this\", \"1\" is the first method parameter."; //$NON-NLS-1$
    /** Description for overwritten method behavior. */
    public static final String MPT_SPEC_OVERWRITES_DESCRIPTION =
        "If set to 'only_in_declared_class', the method is only traced when the \n"
            + "\t\t\tthis object is the same class as the one in the method definition. If set \n"
            + "\t\t\tto 'not_overwritten' the method is traced if the this object is at least \n"
            + "\t\t\tof thex type in the method definition and not overwritten. If set to \n"
            + "\t\t\t'include_overwritten' we also include calls to overwritten methods."; //$NON-NLS-1$
    /** Description for the parameter modifier. */
    public static final String MPT_SPEC_MODIFIER_DESCRIPTION =
        "Defines a modifier for the profiled parameter.\n"
            + "\t\t\tThis modifier is applied to the parameter value.\n"
            + "\t\t\tE.g., a modifier 'toString()java.lang.String calls\n"
            + "\t\t\tthe 'toString' on the parameter value.\n\n"
            + "\t\t\tThe definition of a modifier is 'methodName()returnType.'\n"
            + "\t\t\tThe return type must be fully qualified (e.g., java.lang.String).\n"
            + "\t\t\tThe method name is the simple method name without package info.\n\n"
            + "\t\t\tThere are also some predefined modifiers.\n"
            + "\t\t\tThe 'length' modifier can be used with arrays and returns the \n"
            + "\t\t\tarray length. The 'class'  modifier returns the class of the \n"
            + "\t\t\tparameter. The modifier '[i]' returns an array value at the \n"
            + "\t\t\tspecified position 'i'. The modifier '(com.sap.Test)' casts a \n"
            + "\t\t\tparameter value to the specified type.\n\n" + "\t\t\tIt is possible to provide a chain of modifiers. The first one is\n"
            + "\t\t\tapplied to the parameter value, the second one is applied to the\n" + "\t\t\treturn value of first modifier and so on. ";

    /** Description for parameter allocation trace. */
    public static final String PARAMETER_ALLOCATION_DESCRIPTION =
        "Defines a method parameter which values are profiled in addition.\n"
            + "\t\t\tWithin the analysis, the object allocations can be accounted to the \n"
            + "\t\t\tindividual method invocations and parameter values.\n\n"
            + "\t\t\tFor details refer to 'start method parameter trace -help'."; //$NON-NLS-1$

    /** Description for parameter sample trace. */
    public static final String PARAMETER_PERFORMANCE_DESCRIPTION =
        "Defines a method parameter which values are profiled in addition.\n\t\t\t\t"
            + "Within the analysis, the cpu and sleeping times can be accounted\n\t\t\t\t"
            + "to the individual method invocations and parameter values.\n\n\t\t\t\t"
            + "For details refer to 'start method parameter trace -help'."; //$NON-NLS-1$

    /** Description for ignoring sleeping threads. */
    public static final String IGNORE_SLEEPING_THREADS_DESCRIPTION = "If set to 'true', sleeping threads are not sampled."; //$NON-NLS-1$

    /** Description for the name of a snapshot. */
    public static final String SNAPSHOT_NAME_DESCRIPTION = "The name of the snapshot."; //$NON-NLS-1$

    /** Description for delta snapshots. */
    public static final String SNAPSHOT_DELTA_DESCRIPTION = "If set to 'true', only delta snapshots are created."; //$NON-NLS-1$

    /** Description for the trace on which snapshots should be created. */
    public static final String SNAPSHOT_TRACE_DESCRIPTION = "The name of the trace for which snapshots have to created."; //$NON-NLS-1$

    /** Description for the destination file where to store the profiling data. */
    public static final String DESTINATION_FILE_DESCRIPTION = "The name of the file where the profiling data gets stored."; //$NON-NLS-1$

    /**
     * Returns the description for the thread filter.
     * 
     * @param additionatabsToUse The number of additional tabs for alignment.
     * @return The thread filter description.
     */
    public static final String getThreadFilterDescription(final int additionatabsToUse) {
        // The ">" closes the "<name" label opened below, and the tabs pad to the description
        // column. Example: with 1, a line reads "  <user>", then three tabs, then the description.
        String tabs = ">\t\t"; //$NON-NLS-1$
        // A zero or negative count adds no tabs.
        for (int i = 0; i < additionatabsToUse; i++) {
            tabs += "\t"; //$NON-NLS-1$
        }
        // The result has no trailing newline after the pattern line.
        return new StringBuilder().append("  <").append("user").append(tabs).append(USER_DESCRIPTION).append("\n") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append("  <").append("session").append(tabs).append(SESSION_DESCRIPTION).append("\n") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append("  <").append("request").append(tabs).append(REQUEST_DESCRIPTION).append("\n") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append("  <").append("application").append(tabs).append(APPLICATION_DESCRIPTION).append("\n") //$NON-NLS-1$ //$NON-NLS-2$ //$NON-NLS-3$
            .append("  <").append("pattern").append(tabs) //$NON-NLS-1$ //$NON-NLS-2$
            .append("A regular expression or '*' to match everything.").toString(); //$NON-NLS-1$
    }
}
