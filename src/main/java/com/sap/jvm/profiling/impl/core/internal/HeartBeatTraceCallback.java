package com.sap.jvm.profiling.impl.core.internal;

import com.sap.jvm.profiling.core.event.HeartBeatEvent;

/**
 * The callback interface for handling an incoming {@link HeartBeatEvent}.
 *
 */
public interface HeartBeatTraceCallback {

	/**
	 * The method will be called when an {@link HeartBeatEvent} is received.
	 * 
	 * @param event
	 *            the incoming {@link HeartBeatEvent}.
	 */
	void addPacket(HeartBeatEvent event);
}
