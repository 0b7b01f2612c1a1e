/*
 * Marker subtype of Command; it declares no members of its own.
 */
package com.sap.jvm.profiling.thread.command;

import com.sap.jvm.profiling.core.command.Command;

public interface DisableThreadStateSamplingCommand extends Command {

}
