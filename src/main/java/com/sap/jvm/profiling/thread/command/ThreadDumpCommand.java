/*
 * Marker subtype of Command with no members, told apart only by type.
 */
package com.sap.jvm.profiling.thread.command;

import com.sap.jvm.profiling.core.command.Command;

public interface ThreadDumpCommand extends Command {

}
