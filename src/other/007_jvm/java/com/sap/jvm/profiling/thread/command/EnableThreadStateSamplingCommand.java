/*
 * Marker subtype of Command with no members, distinguished only by type.
 */
package com.sap.jvm.profiling.thread.command;

import com.sap.jvm.profiling.core.command.Command;

public interface EnableThreadStateSamplingCommand extends Command {

}
