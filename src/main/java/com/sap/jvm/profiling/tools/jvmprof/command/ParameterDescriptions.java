/*
 * Holds the fixed help texts that the jvmprof commands paste into their usage and definition
 * output, plus one builder for the thread filter section. Each continuation line starts with tabs
 * so that, once printed, it lines up under the description column that the calling command opened
 * with its own "  <key>\t\t" prefix. Nothing here parses or checks a value; the texts only
 * describe what the commands accept, so any edit changes only what the user reads.
 */
package com.sap.jvm.profiling.tools.jvmprof.command;

public final class ParameterDescriptions {

  /**
   * Syntax summary appended to a usage line; the four keys listed are the same strings that
   * ProfilingCommand.createThreadFilter compares against, so renaming one there needs the same
   * change here and in getThreadFilterDescription.
   */
  public static final String THREAD_FILTER_DEF = "[<user|session|request|application>=<pattern>]*";

  /**
   * StartAllocationTraceCommand prints this after a "  <vm>\t\t\t" prefix, so it fits on a single
   * line with no tab continuation.
   */
  public static final String VM_DESCRIPTION = "The VM index when running in a cluster environment.";

  public static final String KEY_ADAPTIVE_DESCRIPTION = "Enables the adaptive or full allocation trace.";

  public static final String USER_DESCRIPTION = "Sets a user filter.";

  public static final String SESSION_DESCRIPTION = "Sets a session filter.";

  public static final String REQUEST_DESCRIPTION = "Sets a request filter.";

  public static final String APPLICATION_DESCRIPTION = "Sets an application filter.";
  
  public static final String MPT_SPEC_NAME_DESCRIPTION = "Defines the name of a method parameter specification.";

  public static final String MPT_SPEC_DESCRIPTION_DESCRIPTION = "Defines the description of a method parameter specification.";

  public static final String MPT_SPEC_METHOD_DESCRIPTION = "Defines the fully qualified method of a method parameter specification.";

  /**
   * The text after "\n" starts with three tabs because a newline inside the string resets the
   * column to zero, and the tabs move the second line back under the first line's text.
   */
  public static final String MPT_SPEC_INDEX_DESCRIPTION = "Defines the index of the parameter.\n"
    + "\t\t\t\"0\" represents \"this\", \"1\" is the first method parameter.";

  /**
   * The three mode words quoted here are help text only; this class does not map them to any
   * behaviour.
   */
  public static final String MPT_SPEC_OVERWRITES_DESCRIPTION = "If set to 'only_in_declared_class', the method is only traced when the \n"
    + "\t\t\tthis object is the same class as the one in the method definition. If set \n"
    + "\t\t\tto 'not_overwritten' the method is traced if the this object is at least \n"
    + "\t\t\tof thex type in the method definition and not overwritten. If set to \n"
    + "\t\t\t'include_overwritten' we also include calls to overwritten methods.";

  /**
   * A bare "\n" between paragraphs prints as an empty line, and the three-tab prefix is repeated
   * on every wrapped line for the same column reason as above.
   */
  public static final String MPT_SPEC_MODIFIER_DESCRIPTION = "Defines a modifier for the profiled parameter.\n"
    + "\t\t\tThis modifier is applied to the parameter value.\n"
    + "\t\t\tE.g., a modifier 'toString()java.lang.String calls\n"
    + "\t\t\tthe 'toString' on the parameter value.\n"
    + "\n"
    + "\t\t\tThe definition of a modifier is 'methodName()returnType.'\n"
    + "\t\t\tThe return type must be fully qualified (e.g., java.lang.String).\n"
    + "\t\t\tThe method name is the simple method name without package info.\n"
    + "\n"
    + "\t\t\tThere are also some predefined modifiers.\n"
    + "\t\t\tThe 'length' modifier can be used with arrays and returns the \n"
    + "\t\t\tarray length. The 'class'  modifier returns the class of the \n"
    + "\t\t\tparameter. The modifier '[i]' returns an array value at the \n"
    + "\t\t\tspecified position 'i'. The modifier '(com.sap.Test)' casts a \n"
    + "\t\t\tparameter value to the specified type.\n"
    + "\n"
    + "\t\t\tIt is possible to provide a chain of modifiers. The first one is\n"
    + "\t\t\tapplied to the parameter value, the second one is applied to the\n"
    + "\t\t\treturn value of first modifier and so on. ";

  /**
   * Builds the five-line definitions block for the four filter keys and the pattern value. The tab
   * string starts as ">\t\t" and gains one tab per requested extra, so a caller with a deeper
   * description column passes a larger count; zero or a negative count leaves ">\t\t" unchanged.
   * Example: 1 gives ">\t\t\t", so the first line reads "  <user>\t\t\tSets a user filter.". The
   * last line has no trailing newline, so the caller adds one, as StartAllocationTraceCommand
   * does.
   */
  public static final String getThreadFilterDescription(int additionatabsToUse) {
    String tabs = ">\t\t";
    for (int i = 0; i < additionatabsToUse; i++) {
      tabs = tabs + "\t";
    }
    // The keys are ProfilingCommand's protected constants, reachable here because both classes
    // share a package; each line is built as "  <" + key + tabs + text.
    return "  <" + ProfilingCommand.KEY_USER + tabs + USER_DESCRIPTION + "\n"
        + "  <" + ProfilingCommand.KEY_SESSION + tabs + SESSION_DESCRIPTION + "\n"
        + "  <" + ProfilingCommand.KEY_REQUEST + tabs + REQUEST_DESCRIPTION + "\n"
        + "  <" + ProfilingCommand.KEY_APPLICATION + tabs + APPLICATION_DESCRIPTION + "\n"
        + "  <pattern" + tabs + "A regular expression or '*' to match everything.";
  }

  /**
   * Uses three-tab continuations, while PARAMETER_PERFORMANCE_DESCRIPTION uses four;
   * StartAllocationTraceCommand prints this one after "  <paramSpec>\t\t".
   */
  public static final String PARAMETER_ALLOCATION_DESCRIPTION = "Defines a method parameter which values are profiled in addition.\n"
      + "\t\t\tWithin the analysis, the object allocations can be accounted to the \n"
      + "\t\t\tindividual method invocations and parameter values.\n"
      + "\n" + "\t\t\tFor details refer to 'start method parameter trace -help'.";

  public static final String PARAMETER_PERFORMANCE_DESCRIPTION = "Defines a method parameter which values are profiled in addition.\n"
      + "\t\t\t\tWithin the analysis, the cpu and sleeping times can be accounted\n"
      + "\t\t\t\tto the individual method invocations and parameter values.\n"
      + "\n" + "\t\t\t\tFor details refer to 'start method parameter trace -help'.";

  public static final String IGNORE_SLEEPING_THREADS_DESCRIPTION = "If set to 'true', sleeping threads are not sampled.";

  public static final String SMOOTH_SAMPLING_DESCRIPTION = "If set to 'true', we use smooth sampling.\n"
      + "\t\t\t\tThis leads to better results (more places in which the Java code\n"
      + "\t\t\t\tcan be interrupted), but more overhead.";

  public static final String SNAPSHOT_NAME_DESCRIPTION = "The name of the snapshot.";
  public static final String SNAPSHOT_DELTA_DESCRIPTION = "If set to 'true', only delta snapshots are created.";
  public static final String SNAPSHOT_TRACE_DESCRIPTION = "The name of the trace for which snapshots have to created.";

  public static final String DESTINATION_FILE_DESCRIPTION = "The name of the file where the profiling data gets stored.";
  
  public static final String KEY_TIMEOUT_DESCRIPTION = "The timeout of the profiling session being started.";
  
  public static final String ALL_TRACES_DESCRIPTION = "If set to 'true', all started profiling traces are shown (including those not started by JvmProf).";

  public static final String DETAILED_TRACES_DESCRIPTION = "If set to 'true', parameter details of started profiling traces are shown.";
  
  public static final String FORCE_GC_DESCRIPTION = "If set to 'true'. a GC get triggered in front of the class statistic dump";
  public static final String DUMP_CLASS_STATISTIC_DUMP_DESCRIPTION = "The name of the  class statistic dump";

  public static final String DUMP_HEAP_NAME_DESCRIPTION = "The name of the snapshot to assign";
  public static final String DUMP_HEAP_FORCE_GC_DESCRIPTION = "If set to 'true', a full GC a is forced when the heap is dumped, so only life objects should be seen in the dump";
  public static final String DUMP_HEAP_ENSURE_IDS_DESCRIPTION = "If set to 'true', all objects get a unique id assigned to them. This is only useful if the addons are written, since the ids are only included in the addons.";
  public static final String DUMP_HEAP_INCLUDE_ADDONS_DESCRIPTION = "If set to 'true', the SAP JVM addons will be included too.";

  public static final String THEADDUMPNUMBER_DESCRIPTION ="The number of thread dumps to be taken. Unlimited by default.";
  /**
   * The units and the 500ms minimum are stated for the user only; no code in this class applies
   * them.
   */
  public static final String THEADDUMPPERIOD_DESCRIPTION ="The time interval between two thread dumps.\n"
      + "\t\t\tAvailable units: 'h' (hour), 'm' (minute), 's' (second), 'ms' (default: millisecond). \n"
      + "\t\t\tThe minimum period is 500ms.";
  public static final String THEADDUMPDELAY_DESCRIPTION ="Specifies the time before the first thread dump is taken.\n"
      + "\t\t\tSame units available as described for <period>.";
}
