/*
 * Marker command type that resumes tracing; it adds nothing to Command.
 */
package com.sap.jvm.profiling.control.command;

import com.sap.jvm.profiling.core.command.Command;

public interface ResumeTracingCommand extends Command {
  
}
