/*
 * Holds help-text constants shared by the command help pages, plus one helper that builds the
 * thread-filter definition lines. The strings embed newline and tab sequences so their
 * continuation lines line up in the description column when they are appended after a key label.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

public final class ParameterDescriptions {

	// properties
	public static final String THREAD_FILTER_DEF = "[<user|session|request|application>=<pattern>]*";
	// common
	public static final String VM_DESCRIPTION = "The VM index when running in a cluster environment.";
	// allocation trace
	public static final String KEY_ADAPTIVE_DESCRIPTION = "Enables the adaptive or full allocation trace.";
	//filters
	public static final String USER_DESCRIPTION = "Sets a user filter.";
	/**
	 * The session, request and application texts are reused by getThreadFilterDescription together
	 * with USER_DESCRIPTION.
	 */
	public static final String SESSION_DESCRIPTION = "Sets a session filter.";
	public static final String REQUEST_DESCRIPTION = "Sets a request filter.";
	public static final String APPLICATION_DESCRIPTION = "Sets an application filter.";
	// method specification
	public static final String MPT_SPEC_NAME_DESCRIPTION = "Defines the name of a method parameter specification.";
	/**
	 * Used as the description of a method parameter specification, next to the name, method,
	 * index, overwrites and modifier texts.
	 */
	public static final String MPT_SPEC_DESCRIPTION_DESCRIPTION = "Defines the description of a method parameter specification.";
	public static final String MPT_SPEC_METHOD_DESCRIPTION = "Defines the fully qualified method of a method parameter specification.";
	/**
	 * The embedded newline plus three tabs continues the text on a new line at the same column as
	 * the first line.
	 */
	public static final String MPT_SPEC_INDEX_DESCRIPTION = "Defines the index of the parameter.\n\t\t\t"
			+ "\"0\" represents \"this\", \"1\" is the first method parameter.";
	/**
	 * Describes three option values; each wrapped line starts with three tabs so the paragraph
	 * stays aligned under the key column.
	 */
	public static final String MPT_SPEC_OVERWRITES_DESCRIPTION = "If set to 'only_in_declared_class', the method is only traced when the \n"
			+ "\t\t\tthis object is the same class as the one in the method definition. If set \n"
			+ "\t\t\tto 'not_overwritten' the method is traced if the this object is at least \n"
			+ "\t\t\tof thex type in the method definition and not overwritten. If set to \n"
			+ "\t\t\t'include_overwritten' we also include calls to overwritten methods.";
	/**
	 * A long multi-paragraph text in which blank lines separate paragraphs. Every wrapped line
	 * ends with a newline and three tabs, so it prints as one indented block.
	 */
	public static final String MPT_SPEC_MODIFIER_DESCRIPTION = "Defines a modifier for the profiled parameter.\n\t\t\t"
			+ "This modifier is applied to the parameter value.\n\t\t\t"
			+ "E.g., a modifier 'toString()java.lang.String calls\n\t\t\t"
			+ "the 'toString' on the parameter value.\n\n\t\t\t"
			+ "The definition of a modifier is 'methodName()returnType.'\n\t\t\t"
			+ "The return type must be fully qualified (e.g., java.lang.String).\n\t\t\t"
			+ "The method name is the simple method name without package info.\n\n\t\t\t"
			+ "There are also some predefined modifiers.\n\t\t\t"
			+ "The 'length' modifier can be used with arrays and returns the \n\t\t\t"
			+ "array length. The 'class'  modifier returns the class of the \n\t\t\t"
			+ "parameter. The modifier '[i]' returns an array value at the \n\t\t\t"
			+ "specified position 'i'. The modifier '(com.sap.Test)' casts a \n\t\t\t"
			+ "parameter value to the specified type.\n\n\t\t\t"
			+ "It is possible to provide a chain of modifiers. The first one is\n\t\t\t"
			+ "applied to the parameter value, the second one is applied to the\n\t\t\t"
			+ "return value of first modifier and so on. ";
	
	// method parameter trace
	public static final String PARAMETER_ALLOCATION_DESCRIPTION = "Defines a method parameter which values are profiled in addition.\n\t\t\t"
			+ "Within the analysis, the object allocations can be accounted to the \n\t\t\t"
			+ "individual method invocations and parameter values.\n\n\t\t\t"
			+ "For details refer to 'start method parameter trace -help'.";
	
	/**
	 * Continuation lines here use four tabs, while PARAMETER_ALLOCATION_DESCRIPTION uses three, so
	 * this text is indented one tab stop further.
	 */
	public static final String PARAMETER_PERFORMANCE_DESCRIPTION = "Defines a method parameter which values are profiled in addition.\n\t\t\t\t"
			+ "Within the analysis, the cpu and sleeping times can be accounted\n\t\t\t\t"
			+ "to the individual method invocations and parameter values.\n\n\t\t\t\t"
			+ "For details refer to 'start method parameter trace -help'.";
	
	// performance hotspot trace
	public static final String IGNORE_SLEEPING_THREADS_DESCRIPTION = "If set to 'true', sleeping threads are not sampled.";
	
	// snapshot
	public static final String SNAPSHOT_NAME_DESCRIPTION = "The name of the snapshot.";
	/**
	 * The create snapshot help writes the same delta wording inline, so editing this constant does
	 * not change that page.
	 */
	public static final String SNAPSHOT_DELTA_DESCRIPTION = "If set to 'true', only delta snapshots are created.";
	/**
	 * The create snapshot help also spells this wording inline rather than referring to this
	 * constant.
	 */
	public static final String SNAPSHOT_TRACE_DESCRIPTION = "The name of the trace for which snapshots have to created.";
	
	// start
	public static final String DESTINATION_FILE_DESCRIPTION = "The name of the file where the profiling data gets stored.";
	/**
	 * Describes the timeout of a profiling session that is being started.
	 */
	public static final String KEY_TIMEOUT_DESCRIPTION = "The timeout of the profiling session being started.";
	/**
	 * Printed by ProfilingTraceInfoCommand as the definition of its "all" key.
	 */
	public static final String ALL_TRACES_DESCRIPTION = "If set to 'true', all started profiling traces are shown (including those not started by JvmProf).";
	/**
	 * Printed by ProfilingTraceInfoCommand as the definition of its "details" key.
	 */
	public static final String DETAILED_TRACES_DESCRIPTION = "If set to 'true', parameter details of started profiling traces are shown.";
	
	/**
	 * Builds five lines, one each for user, session, request, application and pattern. Each line
	 * has the form two spaces, '<', the label, then the shared tab prefix and the description. The
	 * last line has no trailing newline, so the caller must add one. For example, an argument of 1
	 * produces the prefix ">\t\t\t". Zero or a negative number leaves the base two tabs.
	 */
	public static final String getThreadFilterDescription(int additionatabsToUse) {
		// The closing '>' of every label belongs to this prefix, so all five labels share it and
		// its tab count.
		String tabs = ">\t\t";
		// Each loop pass appends one tab to the base of two, pushing the descriptions one tab stop
		// further right.
		for (int i = 0; i < additionatabsToUse; i++) {
			tabs += "\t";
		}
		return	"  <user" + tabs + USER_DESCRIPTION + "\n"
			+   "  <session" + tabs + SESSION_DESCRIPTION + "\n"
			+   "  <request" + tabs + REQUEST_DESCRIPTION + "\n"
			+   "  <application" + tabs + APPLICATION_DESCRIPTION + "\n"
			+   "  <pattern"+ tabs +"A regular expression or '*' to match everything.";
					
	}

}
