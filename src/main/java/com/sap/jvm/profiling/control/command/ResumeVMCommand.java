/*
 * Marker command type to resume the VM, with no members beyond Command.
 */
package com.sap.jvm.profiling.control.command;

import com.sap.jvm.profiling.core.command.Command;

public interface ResumeVMCommand extends Command {
  
}
