/*
 * Creates the method profiling commands of this package, one factory method per command kind, each
 * call returning a new object with no caching. Validation lives in the command constructors, so a
 * factory call passes on their IllegalArgumentException or NullPointerException. Several sampling
 * commands have package-private constructors, which makes this factory the way to build them from
 * other packages. Some methods return the concrete Impl types while others return the interface
 * types.
 */
package com.sap.jvm.profiling.impl.method.command;

import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.impl.core.command.CommandFactoryImpl;
import com.sap.jvm.profiling.method.command.DisableMethodParameterTraceCommand;
import com.sap.jvm.profiling.method.command.DisableMethodTraceCommand;
import com.sap.jvm.profiling.method.command.EnableMethodParameterTraceCommand;
import com.sap.jvm.profiling.method.command.EnableMethodTraceCommand;
import com.sap.jvm.profiling.method.command.MethodCommandFactory;
import com.sap.jvm.profiling.method.command.RequestedMethodParameter;

import java.util.List;

final public class MethodCommandFactoryImpl extends CommandFactoryImpl implements MethodCommandFactory {

	@Override
	public DisableMethodCoverageCommandImpl createDisableMethodCoverageCommand() {
		return new DisableMethodCoverageCommandImpl();
	}
	
	/**
	 * The filter is stored as given; a null value only fails later, when the command is written to
	 * a stream.
	 */
	@Override
	public EnableMethodCoverageCommandImpl createEnableMethodCoverageCommand(String filter) {
		return new EnableMethodCoverageCommandImpl(filter);
	}

	@Override
	public DisableTimeBasedSamplingCommandImpl createDisableTimeBasedSamplingCommand() {
		return new DisableTimeBasedSamplingCommandImpl();
	}

	/**
	 * Two-argument overload; throws IllegalArgumentException from the constructor when
	 * maxStackTraceSize is below -1.
	 */
	@Override
	public EnableTimeBasedSamplingCommandImpl createEnableTimeBasedSamplingCommand(final int maxStackTraceSize, final boolean ignoreSleepingThreads) {
		return new EnableTimeBasedSamplingCommandImpl(maxStackTraceSize, ignoreSleepingThreads);
	}

  /**
   * Four-argument overload; it yields EnableTimeBasedSamplingCommandImpl2, which shares the tag of
   * the two-argument variant but also encodes the filter and smooth flag. A null threadFilter is
   * accepted here.
   */
  @Override
  public EnableTimeBasedSamplingCommandImpl2 createEnableTimeBasedSamplingCommand(
      int maxStackTraceSize, boolean ignoreSleepingThreads,
      ThreadFilter threadFilter, boolean smooth) {
    return new EnableTimeBasedSamplingCommandImpl2(maxStackTraceSize, ignoreSleepingThreads, threadFilter, smooth);
  }

	@Override
	public DisableMethodParameterTraceCommand createDisableMethodParameterTraceCommand() {
		return new DisableMethodParameterTraceCommandImpl();
	}

	/**
	 * The returned command copies methodSpecs, so the caller may reuse or change the list
	 * afterwards; a null list throws NullPointerException.
	 */
	@Override
	public EnableMethodParameterTraceCommand createEnableMethodParameterTraceCommand(
  		final List<RequestedMethodParameter> methodSpecs, 
  		final boolean includeTimeStamp, 
  		final boolean includeCpuTime, 
  		final boolean includeStackTrace, 
  		boolean includeStackTraceInExitEvents) 
	{
		return new EnableMethodParameterTraceCommandImpl(methodSpecs, includeTimeStamp, 
		    includeCpuTime, includeStackTrace, includeStackTraceInExitEvents);
	}

  /**
   * Combines sampling and parameter tracing in one command; a depth below -1 throws
   * IllegalArgumentException, and methodSpecs is copied as in the parameter trace command.
   */
  @Override
  public EnableTimeBasedSamplingMptCommandImpl createEnableTimeBasedSamplingMptCommand(
  		int maxStackTraceSize, 
  		boolean ignoreSleepingThreads, 
  		ThreadFilter threadFilter,
  		boolean smooth, 
  		List<RequestedMethodParameter> methodSpecs, 
  		boolean includeTimeStamp, 
  		boolean includeCpuTime, 
  		boolean includeStackTrace, 
  		boolean includeStackTraceInExitEvents)
	{
    return new EnableTimeBasedSamplingMptCommandImpl(maxStackTraceSize, 
    		ignoreSleepingThreads, 
    		threadFilter, 
    		smooth, 
    		methodSpecs, 
    		includeTimeStamp, 
    		includeCpuTime, 
    		includeStackTrace, 
    		includeStackTraceInExitEvents);
  }

  /**
   * Stops the combined command; it writes only its own tag and the id.
   */
  @Override
  public DisableTimeBasedSamplingMptCommandImpl createDisableTimeBasedSamplingMptCommand() {
    return new DisableTimeBasedSamplingMptCommandImpl();
  }

  /**
   * These two return the interface types, though the objects are the payload-free Impl classes of
   * this package.
   */
  @Override
  public EnableMethodTraceCommand createEnableMethodTraceCommand() {
    return new EnableMethodTraceCommandImpl();
  }

  @Override
  public DisableMethodTraceCommand createDisableMethodTraceCommand() {
    return new DisableMethodTraceCommandImpl();
  }
	
}
