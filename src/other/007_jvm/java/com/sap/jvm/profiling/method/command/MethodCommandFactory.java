package com.sap.jvm.profiling.method.command;

import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.CommandFactory;

import java.util.List;

/**
 * A {@link CommandFactory} especially crafted for Commands targeted at the collection of
 * method profiling data.
 *
 */
public interface MethodCommandFactory extends CommandFactory {
	
  /**
   * Creates an {@link EnableMethodCoverageCommand}.
   * @param classFilter A filtering string pattern, allowing wildcards, e.g. "java*"
   * @return An {@link EnableMethodCoverageCommand}
   */
  EnableMethodCoverageCommand createEnableMethodCoverageCommand(String classFilter);
  
  /**
   * Creates a {@link DisableMethodCoverageCommand}.
   * @return A {@link DisableMethodCoverageCommand}
   */
  DisableMethodCoverageCommand createDisableMethodCoverageCommand();
  
  /**
   * Creates an {@link EnableTimeBasedSamplingCommand}.
   * @param interval the interval in milliseconds.
   * @param withMethodTrace activate method trace?
   * @return An {@link EnableTimeBasedSamplingCommand}.
   */
  EnableTimeBasedSamplingCommand createEnableTimeBasedSamplingCommand(int interval, boolean withMethodTrace);
  
  /**
   * Creates an {@link EnableTimeBasedSamplingCommand}.
   * @param interval the interval in milliseconds.
   * @param withMethodTrace activate method trace?
   * @param filter A ThreadFilter, applied to the sampling threads.
   * @param sleep Enables tracing threads which are sleeping or waiting.
   * @return An {@link EnableTimeBasedSamplingCommand}.
   */
  EnableTimeBasedSamplingCommand createEnableTimeBasedSamplingCommand(int interval, boolean withMethodTrace, ThreadFilter filter, boolean sleep);
  
  /**
   * Creates a {@link DisableTimeBasedSamplingCommand}.
   * @return A {@link DisableTimeBasedSamplingCommand}
   */
  DisableTimeBasedSamplingCommand createDisableTimeBasedSamplingCommand();
  
  /**
   * Creates an {@link EnableMethodParameterTraceCommand}
   * @param parameters A {@link List} of {@link RequestedMethodParameter}, denoting the requested parameter to be traced.
   * @param includeTimeStamp Whether a time stamp shall be traced.
   * @param includeCpuTime Whether a cpu time shall be traced.
   * @param includeStackTrace Whether a stack trace should be traced.
   * @return An {@link EnableMethodParameterTraceCommand}
   */
  EnableMethodParameterTraceCommand createEnableMethodParameterTraceCommand(
		  List<RequestedMethodParameter> parameters,
		  boolean includeTimeStamp,
		  boolean includeCpuTime,
		  boolean includeStackTrace
		  );
  
  /**
   * Creates a {@link DisableMethodParameterTraceCommand}.
   * @return A {@link DisableMethodParameterTraceCommand}
   */
  DisableMethodParameterTraceCommand createDisableMethodParameterTraceCommand();
  
  /**
   * Enables time-based sampling and method parameter tracing with one command. The first four
   * arguments match createEnableTimeBasedSamplingCommand(int, boolean, ThreadFilter, boolean), so
   * interval is in milliseconds. The last four match createEnableMethodParameterTraceCommand.
   */
  EnableTimeBasedSamplingMptCommand createEnableTimeBasedSamplingMptCommand(
		  int interval,
		  boolean withMethodTrace,
		  ThreadFilter filter,
		  boolean sleep,
		  List<RequestedMethodParameter> parameters,
		  boolean includeTimeStamp,
		  boolean includeCpuTime,
		  boolean includeStackTrace);

  /**
   * Counterpart to createEnableTimeBasedSamplingMptCommand, for the combined sampling and
   * parameter trace.
   */
  DisableTimeBasedSamplingMptCommand createDisableTimeBasedSamplingMptCommand();


  
  /**
   * Enables {@link MethodTraceEvent}, these methods currently only provide trace entry/exit which are guaranteed to be temporal correct and complete.
   * However method-exits caused by exceptions are currently not provided.
   * 
   * @return {@link EnableMethodTraceCommand}
   */
  EnableMethodTraceCommand createEnableMethodTraceCommand();

  /**
   * Disables {@link MethodTraceEvent}, @see {@link MethodCommandFactory#createEnableMethodTraceCommand()}
   * 
   * @return {@link DisableMethodTraceCommand}
   */
  DisableMethodTraceCommand createDisableMethodTraceCommand();
  
}
