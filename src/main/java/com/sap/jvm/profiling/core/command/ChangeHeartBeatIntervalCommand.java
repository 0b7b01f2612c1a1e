/*
 * Marker command type, adding nothing to Command, for changing the heartbeat interval.
 */
package com.sap.jvm.profiling.core.command;

public interface ChangeHeartBeatIntervalCommand extends Command {

}
