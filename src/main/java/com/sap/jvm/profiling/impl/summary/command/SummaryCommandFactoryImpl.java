/*
 * Builds the commands that switch profiling summary tracing on and off; the enable command carries
 * the caller's configuration.
 */
package com.sap.jvm.profiling.impl.summary.command;

import com.sap.jvm.profiling.impl.core.command.CommandFactoryImpl;
import com.sap.jvm.profiling.impl.memory.command.DisableProfilingSummaryTraceCommandImpl;
import com.sap.jvm.profiling.impl.memory.command.EnableProfilingSummaryTraceCommandImpl;
import com.sap.jvm.profiling.summary.command.DisableProfilingSummaryTraceCommand;
import com.sap.jvm.profiling.summary.command.ProfilingSummaryConfiguration;
import com.sap.jvm.profiling.summary.command.SummaryCommandFactory;

public final class SummaryCommandFactoryImpl extends CommandFactoryImpl implements SummaryCommandFactory {

  @Override
  public EnableProfilingSummaryTraceCommandImpl createEnableProfilingSummaryTraceCommand(
      ProfilingSummaryConfiguration configuration) {
    // A null configuration is rejected here with IllegalArgumentException, before any command
    // object is created.
    if(configuration == null){
      throw new IllegalArgumentException("The parameter \"configuration\" is null.");
    }
    return new EnableProfilingSummaryTraceCommandImpl(configuration);
  }

  @Override
  public DisableProfilingSummaryTraceCommand createDisableProfilingSummaryTraceCommand() {
    // The disable command takes no configuration, so every call just returns a new instance.
    return new DisableProfilingSummaryTraceCommandImpl();
  }

}
