/*
 * Marker command type asking for profiling trace info, with no extra members.
 */
package com.sap.jvm.profiling.control.command;

import com.sap.jvm.profiling.core.command.Command;

public interface ProfilingTraceInfoCommand extends Command {
  
}
