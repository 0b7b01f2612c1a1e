/*
 * Callback for replies to enabling and disabling thread-state sampling and for sampling events;
 * the overload is chosen by the argument's static type.
 */
package com.sap.jvm.profiling.thread.event;

import com.sap.jvm.profiling.thread.response.DisableThreadStateSamplingResponse;
import com.sap.jvm.profiling.thread.response.EnableThreadStateSamplingResponse;

public interface ThreadStateEventHandler {
	
	void handle(EnableThreadStateSamplingResponse event);
	void handle(DisableThreadStateSamplingResponse event);
	void handle(ThreadStateSamplingEvent event);
}
