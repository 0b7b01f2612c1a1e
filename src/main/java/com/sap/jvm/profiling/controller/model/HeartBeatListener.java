/*
 * Callback that receives HeartBeatEvent packets once registered through
 * HeartBeatInfo.addHeartBeatListener.
 */
package com.sap.jvm.profiling.controller.model;

import com.sap.jvm.profiling.core.event.HeartBeatEvent;

public interface HeartBeatListener {
	void packetReceived(HeartBeatEvent event);
}
