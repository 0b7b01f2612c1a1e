/*
 * Callback for the enable and disable sampling responses and each sampling event, with one
 * overload per type chosen at compile time.
 */
package com.sap.jvm.profiling.thread.event;

import com.sap.jvm.profiling.thread.response.DisableThreadStateSamplingResponse;
import com.sap.jvm.profiling.thread.response.EnableThreadStateSamplingResponse;

public interface ThreadStateEventHandler {

	void handle(EnableThreadStateSamplingResponse event);

	void handle(DisableThreadStateSamplingResponse event);

	void handle(ThreadStateSamplingEvent event);

}
