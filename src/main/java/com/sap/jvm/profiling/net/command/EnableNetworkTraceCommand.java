/*
 * Marker subtype of Command with no members; the factory builds it from a
 * NetworkTraceConfiguration.
 */
package com.sap.jvm.profiling.net.command;

import com.sap.jvm.profiling.core.command.Command;

public interface EnableNetworkTraceCommand extends Command {
}
