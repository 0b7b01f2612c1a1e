/*
 * Marker command type for a flush, with no members beyond Command.
 */
package com.sap.jvm.profiling.control.command;

import com.sap.jvm.profiling.core.command.Command;

public interface FlushCommand extends Command {
  
}
