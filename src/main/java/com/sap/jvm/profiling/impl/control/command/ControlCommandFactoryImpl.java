/*
 * Factory that adds profiling control commands to the generic command factory. Each method returns
 * a new instance on every call, so callers never share command objects. Most commands take no
 * arguments; only the jvmprof start command is built from caller-supplied values.
 */
package com.sap.jvm.profiling.impl.control.command;

import com.sap.jvm.profiling.control.command.ControlCommandFactory;
import com.sap.jvm.profiling.control.command.FlushCommand;
import com.sap.jvm.profiling.control.command.JvmProfForwardCommand;
import com.sap.jvm.profiling.control.command.JvmProfStartProfilingCommand;
import com.sap.jvm.profiling.control.command.ProfilingTraceInfoCommand;
import com.sap.jvm.profiling.control.command.ResumeVMCommand;
import com.sap.jvm.profiling.impl.core.command.CommandFactoryImpl;

/**
 * An implementation of {@link ControlCommandFactory}.
 */
public class ControlCommandFactoryImpl extends CommandFactoryImpl implements
		ControlCommandFactory {
	@Override
	public FlushCommand createFlushCommand() {
		return new FlushCommandImpl();
	}

	/**
	 * The return type is narrowed to the implementation class, which the override allows as a
	 * covariant return. The pause and resume tracing creators below do the same.
	 */
	@Override
	public StopProfilingCommandImpl createStopProfilingCommand() {
		return new StopProfilingCommandImpl();
	}

	@Override
	public PauseTracingCommandImpl createPauseTracingCommand() {
		return new PauseTracingCommandImpl();
	}

	@Override
	public ResumeTracingCommandImpl createResumeTracingCommand() {
		return new ResumeTracingCommandImpl();
	}

	@Override
	public ResumeVMCommand createResumeVMCommand() {
		return new ResumeVMCommandImpl();
	}

	@Override
	public JvmProfForwardCommand createJvmProfForwardCommand() {
		return new JvmProfForwardCommandImpl();
	}

	/**
	 * The constructed command throws NullPointerException when destFile is null. The timeout is
	 * passed through without any check.
	 */
	@Override
	public JvmProfStartProfilingCommand createJvmProfStartProfilingCommand(
			String destFile, long timeout) {
		return new JvmProfStartProfilingCommandImpl(destFile, timeout);
	}

	@Override
	public ProfilingTraceInfoCommand createProfilingTraceInfoCommand() {
		return new ProfilingTraceInfoCommandImpl();
	}
}
