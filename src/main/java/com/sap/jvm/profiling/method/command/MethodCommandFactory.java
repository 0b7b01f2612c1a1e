package com.sap.jvm.profiling.method.command;

import com.sap.jvm.profiling.core.ThreadFilter;
import com.sap.jvm.profiling.core.command.CommandFactory;

import java.util.List;

/**
 * This command factory interface is used to obtain the commands required to
 * configure and the control all methods trace commands, like:
 * <ul>
 * <li><code>EnableMethodCoverageCommand</code></li>
 * <li><code>DisableMethodCoverageCommand</code></li>
 * <li> <code>EnableTimeBasedSamplingCommand</code></li>
 * <li> <code>DisableTimeBasedSamplingCommand</code></li>
 * <li> <code>EnableMethodTraceCommand</code></li>
 * <li> <code>DisableMethodTraceCommand</code></li>
 * <li> <code>EnableMethodParameterTraceCommand</code></li>
 * <li> <code>DisableMethodParameterTraceCommand</code></li>
 * <li> via TBS: <code>EnableTimeBasedSamplingMptCommand</code></li>
 * <li> <code>DisableTimeBasedSamplingMptCommand</code>
 * </ul>
 * See also {@link CommandFactory}.
 * </p>
 */
public interface MethodCommandFactory extends CommandFactory {

	/**
	 * This method can be used to get the <code>EnableMethodCoverageCommand</code>
	 * instance.
	 * 
	 * @param methodSpec
	 *            the method specifications to separate multiple classes or
	 *            methods "|", for example:
	 *            <ul>
	 *            <li><code> "*.*|*.\<init\>"</code> means all code</li>
	 *            <li><code> "java/lang/*.*" </code> means all methods in
	 *            package <code>java.lang</code></li>
	 *            <li>
	 *            <code> "java/lang/Object.toString|com/mypkg/MyObj.getId|javajst/*" </code>
	 *            means all methods in the specified classes</li>
	 *            </ul>
	 * 
	 * @return the <code>EnableMethodCoverageCommand</code> instance
	 */
	EnableMethodCoverageCommand createEnableMethodCoverageCommand(
			String methodSpec);

	/**
	 * This method can be used to get the <code>DisableMethodCoverageCommand</code>
	 * instance.
	 * 
	 * @return the <code>DisableMethodCoverageCommand</code> instance
	 */
	DisableMethodCoverageCommand createDisableMethodCoverageCommand();

	/**
	 * This method can be used to get the <code>EnableTimeBasedSamplingCommand</code>
	 * instance.
	 * 
	 * @param maxStackDepth
	 *            the maximum stack depth for a result dump, or -1 for unlimited
	 * @param ignoreSleepingThreads
	 *            ignore threads that are sleeping, waiting or blocked when
	 *            sampling
	 * 
	 * @return the <code>EnableTimeBasedSamplingCommand</code> instance
	 */
	EnableTimeBasedSamplingCommand createEnableTimeBasedSamplingCommand(
			int maxStackDepth, boolean ignoreSleepingThreads
			);

	/**
	 * This method can be used to get the <code>EnableTimeBasedSamplingCommand</code>
	 * instance with a thread filter and smooth mode.
	 * 
	 * @param maxStackDepth
	 *            the maximum stack depth for a result dump, or -1 for unlimited
	 * @param ignoreSleepingThreads
	 *            ignore threads that are sleeping, waiting or blocked when
	 *            sampling
	 * @param threadFilter
	 *            the filter for the sampling
	 * @param smooth 
	 *            set (deployed) safepoint execution for the sampling requests
	 * 
	 * @return the <code>EnableTimeBasedSamplingCommand</code> instance
	 */
	EnableTimeBasedSamplingCommand createEnableTimeBasedSamplingCommand(
			int maxStackDepth, boolean ignoreSleepingThreads,
			ThreadFilter threadFilter, boolean smooth
			);
			
	/**
	 * This method can be used to get the
	 * <code>DisableTimeBasedSamplingCommand</code> instance.
	 * 
	 * @return the <code>DisableTimeBasedSamplingCommand</code> instance
	 */
	DisableTimeBasedSamplingCommand createDisableTimeBasedSamplingCommand();

	/**
	 * This method can be used to get the
	 * <code>EnableMethodParameterTraceCommand</code> instance.
	 * 
	 * @param requestedParameters
	 *            a list of the requested parameters
	 * @param includeTimeStamp
	 *            set to <code>true</code> if the values for the argument
	 *            "timestamp in milliseconds" should be included as the first
	 *            argument of every entry / exit event of this column
	 * @param includeCpuTime
	 *            set to <code>true</code> if the argument "current thread cpu
	 *            in nanoseconds" should be appended to every entry and calling
	 *            method exit event of this column
	 * @param includeStackTrace
	 *            set to <code>true</code> if the argument "stack trace" should
	 *            be included as the first argument of every entry event of this
	 *            column
	 * @param includeStackTraceInExitEvents
	 *            set to <code>true</code> if the argument "stack trace" should
	 *            be appended to every exit event of this column
	 * 
	 * @return the <code>EnableMethodParameterTraceCommand</code> instance
	 */
	EnableMethodParameterTraceCommand createEnableMethodParameterTraceCommand(
			List<RequestedMethodParameter> requestedParameters,
			boolean includeTimeStamp,
			boolean includeCpuTime, boolean includeStackTrace,
			boolean includeStackTraceInExitEvents
			);

	/**
	 * This method can be used to get the
	 * <code>DisableMethodParameterTraceCommand</code> instance.
	 * 
	 * @return the <code>DisableMethodParameterTraceCommand</code> instance
	 */
	DisableMethodParameterTraceCommand createDisableMethodParameterTraceCommand();

	/**
	 * This method can be used to get the
	 * <code>EnableTimeBasedSamplingMptCommand</code> instance.
	 * 
	 * @param maxStackDepth
	 *            the maximum stack depth for a result dump, or -1 for unlimited
	 * @param ignoreSleepingThreads
	 *            ignore threads that are sleeping, waiting or blocked when
	 *            sampling
	 * @param threadFilter
	 *            the filter for the sampling
	 * @param smooth 
	 *            set (deployed) safepoint execution for the sampling requests
	 * @param requestedParameters
	 *            a list of the requested parameters
	 * @param includeTimeStamp
	 *            set to <code>true</code> if the values for the argument
	 *            "timestamp in milliseconds" should be included as the first
	 *            argument of every entry / exit event of this column
	 * @param includeCpuTime
	 *            set to <code>true</code> if the argument "current thread cpu
	 *            in nanoseconds" should be appended to every entry and calling
	 *            method exit event of this column
	 * @param includeStackTrace
	 *            set to <code>true</code> if the argument "stack trace" should
	 *            be included as the first argument of every entry event of this
	 *            column
	 * @param includeStackTraceInExitEvents
	 *            set to <code>true</code> if the argument "stack trace" should
	 *            be appended to every exit event of this column
	 * 
	 * @return the <code>EnableTimeBasedSamplingMptCommand</code> instance
	 */
	EnableTimeBasedSamplingMptCommand createEnableTimeBasedSamplingMptCommand(
			int maxStackDepth,
			boolean ignoreSleepingThreads,
			ThreadFilter threadFilter,
			boolean smooth,
			List<RequestedMethodParameter> requestedParameters,
			boolean includeTimeStamp,
			boolean includeCpuTime,
			boolean includeStackTrace,
			boolean includeStackTraceInExitEvents
			);

	/**
	 * This method can be used to get the
	 * <code>DisableTimeBasedSamplingMptCommand</code> instance.
	 * 
	 * @return the <code>DisableTimeBasedSamplingMptCommand</code> instance
	 */
	DisableTimeBasedSamplingMptCommand createDisableTimeBasedSamplingMptCommand() ;

	/**
	 * This method can be used to get the <code>EnableMethodTraceCommand</code>
	 * instance.
	 * 
	 * @return the <code>EnableMethodTraceCommand</code> instance
	 */
	EnableMethodTraceCommand createEnableMethodTraceCommand();

	/**
	 * This method can be used to get the <code>DisableMethodTraceCommand</code>
	 * instance.
	 * 
	 * @return the <code>DisableMethodTraceCommand</code> instance
	 */
	DisableMethodTraceCommand createDisableMethodTraceCommand();

}
