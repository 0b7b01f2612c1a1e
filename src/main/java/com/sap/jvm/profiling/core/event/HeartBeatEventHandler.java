/*
 * Callback set for the heartbeat flow, with one handle overload per type: enable, disable and
 * change-interval responses, the change-interval command itself, and each HeartBeatEvent. Java
 * picks the overload from the argument's static type, so a caller holding only a Command or
 * ProfilingPacket reference must cast before calling.
 */
package com.sap.jvm.profiling.core.event;

import com.sap.jvm.profiling.core.command.ChangeHeartBeatIntervalCommand;
import com.sap.jvm.profiling.core.response.ChangeHeartBeatIntervalResponse;
import com.sap.jvm.profiling.core.response.DisableHeartBeatResponse;
import com.sap.jvm.profiling.core.response.EnableHeartBeatResponse;

public interface HeartBeatEventHandler {
	public void handle(EnableHeartBeatResponse response);
	public void handle(DisableHeartBeatResponse response);
	public void handle(ChangeHeartBeatIntervalCommand command);
	public void handle(ChangeHeartBeatIntervalResponse response);
	public void handle(HeartBeatEvent event);
}
