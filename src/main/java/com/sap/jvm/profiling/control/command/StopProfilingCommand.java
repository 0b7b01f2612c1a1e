/*
 * Marker command type that stops profiling; it adds nothing to Command.
 */
package com.sap.jvm.profiling.control.command;

import com.sap.jvm.profiling.core.command.Command;

public interface StopProfilingCommand extends Command {
  
}
