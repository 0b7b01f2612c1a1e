package com.sap.jvm.profiling.impl.jit.command;

import com.sap.jvm.profiling.impl.core.command.CommandFactoryImpl;
import com.sap.jvm.profiling.jit.command.JitCommandFactory;

/**
 * Implementation of a command factory for all JIT related commands
 */
public final class JitCommandFactoryImpl extends CommandFactoryImpl
	implements JitCommandFactory {

  /**
   * Creates {@link DisableJitEventsCommandImpl}
   */
  @Override
  public DisableJitEventsCommandImpl createDisableJitEventsCommand() {
    // Each call returns a new instance, so callers never share a command object or its id.
    return new DisableJitEventsCommandImpl();
  }

  /**
   * Creates {@link EnableJitEventsCommandImpl}
   */
  @Override
  public EnableJitEventsCommandImpl createEnableJitEventsCommand() {
    return new EnableJitEventsCommandImpl();
  }

}
