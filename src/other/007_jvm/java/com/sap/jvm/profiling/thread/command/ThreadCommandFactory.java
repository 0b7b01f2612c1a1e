/*
 * Extends CommandFactory with creators for three thread commands: enabling and disabling
 * thread-state sampling, and requesting a thread dump.
 */
package com.sap.jvm.profiling.thread.command;

import com.sap.jvm.profiling.core.command.CommandFactory;

public interface ThreadCommandFactory extends CommandFactory {

    EnableThreadStateSamplingCommand createEnableThreadStateSamplingCommand();

    DisableThreadStateSamplingCommand createDisableThreadStateSamplingCommand();

    ThreadDumpCommand createThreadDumpCommand();
}
