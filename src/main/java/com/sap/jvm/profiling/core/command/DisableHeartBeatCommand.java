/*
 * Marker command type, adding nothing to Command, for switching heartbeats off.
 */
package com.sap.jvm.profiling.core.command;

public interface DisableHeartBeatCommand extends Command {

}
