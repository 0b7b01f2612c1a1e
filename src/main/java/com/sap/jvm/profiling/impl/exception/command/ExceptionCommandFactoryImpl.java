/*
 * Factory that returns a new disable or enable exception-trace command on each call. The enable
 * variant passes the configuration straight to the command's package-private constructor.
 */
package com.sap.jvm.profiling.impl.exception.command;

import com.sap.jvm.profiling.exception.command.DisableExceptionTraceCommand;
import com.sap.jvm.profiling.exception.command.EnableExceptionTraceCommand;
import com.sap.jvm.profiling.exception.command.ExceptionCommandFactory;
import com.sap.jvm.profiling.exception.command.ExceptionTraceConfiguration;

public class ExceptionCommandFactoryImpl implements ExceptionCommandFactory {
	@Override
	public DisableExceptionTraceCommand createDisableExceptionTraceCommand() {
		return new DisableExceptionTraceCommandImpl();
	}

	@Override
	public EnableExceptionTraceCommand createEnableExceptionTraceCommand(ExceptionTraceConfiguration config) {
		return new EnableExceptionTraceCommandImpl(config);
	}

}
