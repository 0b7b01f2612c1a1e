/*
 * Marker command type for forwarding, adding no members to Command.
 */
package com.sap.jvm.profiling.control.command;

import com.sap.jvm.profiling.core.command.Command;

public interface JvmProfForwardCommand extends Command {

}
