/*
 * Marker subtype of Command with no members, created by the factory's no-argument method.
 */
package com.sap.jvm.profiling.net.command;

import com.sap.jvm.profiling.core.command.Command;

public interface DisableNetworkTraceCommand extends Command {
}
